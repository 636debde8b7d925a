package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class PurchaseInsert {

    public JFXComboBox<Integer> cboOrderNo;
    private JFXComboBox<String> cboPaymentMethod;

    private JFXDatePicker dpkDate;

    private JFXTextField txtSupplier;
    private JFXTextField txtInvoiceNo;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDescription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;

    public boolean isEdit;

    public String supplierName;

    private TextField txtTotalAmount;

    private TableView<PurchaseInsertModel> tblPurchase;
    Map<Integer, Double> orignalPrices = new HashMap<>();
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    private final Model model;
    private final Trans hTrans;

    private final DbConnection dbCon;

    private void saveUpdatePriceList() {

        try (Connection con = dbCon.getConnection()) {

            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();

            ObservableList<PurchaseInsertModel> items = tblPurchase.getSelectionModel().getTableView().getItems();

            int itemSize = items.size();
            for (int i = 0; i < itemSize; i++) {
                PurchaseInsertModel model = items.get(i);
                PreparedStatement psPrice = con.prepareStatement("SELECT id, purchase_price FROM tbl_price_list WHERE p_id = ? AND batch_no = ?");
                psPrice.setInt(1, model.getProductId());
                psPrice.setString(2, model.getBatchNo().getText());
                ResultSet rs = psPrice.executeQuery();

                if (rs.next()) {
                    PreparedStatement ps1 = dbCon.prepareStatement("UPDATE " + "tbl_price_list "
                            + "SET p_id=?, batch_no=?, comment=?, purchase_price=?, sales_price=?, whole_sale_price=?, date=? WHERE id='" + rs.getInt("id") + "'");

                    double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                    double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());

                    if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage)) / 100);
                    } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                        double sumOfAllAmt = 0;
                        for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                            sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                        }

                        double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                    }

                    Double originalPrice = orignalPrices.get(model.getId());

                    // when the entered price equals the original price, the stored purchase price is kept
                    if (originalPrice != null && originalPrice == rv.getValueDouble(model.getPurchasePrice())) {
                        ps1.setString(1, String.valueOf(model.getProductId()));
                        ps1.setString(2, model.getBatchNo().getText());
                        ps1.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(4, rs.getDouble("purchase_price"));
                        ps1.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                        ps1.setString(7, dpkDate.getValue().toString());
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                    } else {
                        ps1.setString(1, String.valueOf(model.getProductId()));
                        ps1.setString(2, model.getBatchNo().getText());
                        ps1.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(4, purPrice);
                        ps1.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                        ps1.setString(7, dpkDate.getValue().toString());
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                    }

                    if (isEdit && (originalPrice == null || originalPrice != rv.getValueDouble(model.getPurchasePrice()))) {
                        try (Connection con1 = dbCon.getConnection()) {

                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_setting WHERE update_price_status = TRUE");
                            if (rs1.next()) {
                                PreparedStatement ps2 = dbCon.prepareStatement("CALL update_price_after_edit_opeing_stock_in(" + model.getProductId() + ")");
                                ps2.executeUpdate();
                                ps2.getConnection().close();
                            }
                        }
                    }

                } else {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO " + "tbl_price_list ( p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?)");
                    double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));

                    double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());
                    if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage)) / 100);
                    } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                        double sumOfAllAmt = 0;
                        for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                            sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                        }
                        double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                    }

                    ps.setString(1, String.valueOf(model.getProductId()));
                    ps.setString(2, model.getBatchNo().getText());
                    ps.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(4, purPrice);
                    ps.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                    ps.setString(7, dpkDate.getValue().toString());
                    ps.executeUpdate();
                    ps.getConnection().close();

                }

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void insertCompleteStock(int purchaseId, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {

            ObservableList<PurchaseInsertModel> sel = this.tblPurchase.getSelectionModel().getTableView().getItems();

            int a = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, "
                    + "expiry_date, expiry_status,stock_type, product_id,description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            for (int i = startFrom; i < a; i++) {
                PurchaseInsertModel model = sel.get(i);
                double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                double purPrice = ((purchasePriceFromTotal / rv.getValueDouble(model.getSize())));
                if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage) / 100);
                } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                    double sumOfAllAmt = 0;
                    for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                    }
                    double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                ps.setDouble(3, rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()));
                ps.setDouble(4, purPrice);
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(5, Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getValue().toString());
                }

                ps.setString(6, "OFF");
                ps.setString(7, "Purchase");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                ps.setString(10, "P" + purchaseId);
                ps.setDouble(11, (purPrice * (rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()))));
                ps.addBatch();
            }
            ps.executeBatch();

            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void checkOrderStatus() {
        orderNoList.clear();
        cboOrderNo.getItems().clear();

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {

                try (Connection con1 = dbCon.getConnection()) {

                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id FROM tbl_order_detail AS od "
                            + "INNER JOIN tbl_product AS p ON od.product_id = p.id "
                            + "WHERE order_no = " + rs.getInt("order_no"));
                    while (rs1.next()) {
                        double qty = 0.0;

                        try (Connection con2 = dbCon.getConnection()) {

                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail "
                                    + "WHERE order_no = " + rs.getInt("order_no") + " AND tbl_purchase_detail.product_id = '" + rs1.getString("id") + "'");

                            while (rs2.next()) {
                                qty += rs2.getDouble("rec_qty");
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        try (Connection con3 = dbCon.getConnection()) {

                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT order_no FROM tbl_order_detail "
                                    + "WHERE order_no = " + rs.getInt("order_no") + " and qty > " + qty + " and product_id = '" + rs1.getString("id") + "'");
                            if (!rs3.next()) {
                                continue;
                            }
                            // the order still has a product not fully received
                            orderNoList.addAll(rs.getInt("order_no"));
                            break;

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void getPurchaseData(int purchaseId) {
        Formatter formatter = new Formatter();

        txtSupplier.setText(supplierName);

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase WHERE id = " + purchaseId);

            if (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));

                if (rs.getInt("order_no") != 0 || rs.getInt("order_no") != 0) {
                    cboOrderNo.setValue(rs.getInt("order_no"));

                }

                cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                txtDescription.setText(rs.getString("description"));

                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }

                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }

                try (Connection con1 = dbCon.getConnection()) {

                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rs.getString("order_no"));

                    if (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());

                txtInvoiceNo.setText(rs.getString("invoice_no"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + purchaseId);

            while (rs3.next()) {
                getPurchaseData(rs3);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void updatePurchase(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

        try {

            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_purchase SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, discount_in_per=?, payable=?, paid=?, payment_method=?, bank_name=?, slip_no=?, description=?, invoice_no=?, tax=?, adv_payment=? WHERE id = '" + purchaseId + "'");

            ps1.setString(1, String.valueOf(dpkDate.getValue()));

            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps1.setInt(2, rv.getValueInt(cboOrderNo));
            } else {
                ps1.setNull(2, 0);
            }

            ps1.setString(3, String.valueOf(supplierId));
            ps1.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps1.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValueDouble(txtPaidAmount));

            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps1.setString(8, "Cash");
                ps1.setString(9, null);
                ps1.setString(10, null);
            } else {
                ps1.setString(8, "Bank");
                ps1.setString(9, txtBankName.getText());
                ps1.setString(10, txtSlipNo.getText());
            }

            ps1.setString(11, txtDescription.getText());
            ps1.setString(12, txtInvoiceNo.getText());
            ps1.setDouble(13, rv.getValueDouble(txtTax));
            ps1.setDouble(14, rv.getValueDouble(txtAdvancePaid));

            ps1.executeUpdate();
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    void calcTotal(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double amount = rv.getValueDouble(txtAmount);
        double salesTax = rv.getValueDouble(txtSalesTax);
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double withholdingTax = rv.getValueDouble(txtWithholdingTax);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * (withholdingTax)) / 100);
        lblTotal.setText(String.valueOf(tAfterSTaxAndWTHTax));

        double totalAmount = 0;

        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems(); // this way is used to get all data
        for (PurchaseInsertModel model : sel) {
            totalAmount += rv.getValueDouble(model.getTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }

    }

    void calcMargin(TextField txtRetail, TextField txtQty, Label lblTotal, TextField txtMargin) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(lblTotal), rv.getValueDouble(txtQty));

        if (rv.getValueDouble(txtRetail) > 0) {
            txtMargin.setText(formatter.getAmtVal(((rv.getValueDouble(txtRetail) - purchasePriceFromTotal) / rv.getValueDouble(txtRetail)) * 100).toPlainString() + "%");
        }
    }

}
