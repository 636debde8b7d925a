package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class PurchaseItemReturnInsert {

    private JFXDatePicker dpkDate;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier, txtInvoiceNo;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmBatchNo, clmPurchasePrice, clmReceiveQty;
    private TableColumn<PurchaseItemReturnInsertModel, ComboBox<String>> clmUom;
    private JFXTextField txtAdvancePaid, txtDiscountInAmount, txtDiscountInPercentage, txtTax, txtPaidAmount, txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription, txtBankName, txtSlipNo;

    public String supplierName;

    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void cashRegister(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        // The supplier name is added in square brackets only when one is entered, so an empty
        // field leaves the description without brackets.
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register("
                    + "description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase Item Return # " + purchaseId + supplierName);
            // The paid amount goes into payment_in here, while bankLedger books the same amount as
            // payment_out.
            ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
            ps.setDouble(3, 0.0);
            ps.setString(4, dpkDate.getValue().toString());
            // The ids value "PIRC" plus the purchase id ties this cash row to the supplier ledger
            // row written for a cash payment.
            ps.setString(5, "PIRC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the first row whose column equals the value, or 0 when there is none.
     * Table and column names are put into the SQL text, so only fixed names must be passed in.
     */
    private int getEntityIdByName(String table, String column, String value) throws SQLException {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT id FROM " + table + " WHERE " + column + " = ?")) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("id") : 0;
            }
        }
    }

    private void bankLedger(int purchaseId) {
        ReturnValue rv = new ReturnValue();

        try {
            // The bank is stored by its id, looked up by name; an unknown name stores "0".
            int bankId = getEntityIdByName("tbl_bank", "bank_name", txtBankName.getText());
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, "
                    + "slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "PIRB" + purchaseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0.0);
            ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
            ps.setString(7, "Purchase Item Return # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when a supplier with exactly the entered name exists; a database error is
     * logged and reported as false.
     */
    private boolean isSupplierExit() {
        try {
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_supplier where name = ?")) {
                ps.setString(1, txtSupplier.getText());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblPurchase.getItems().isEmpty()
                && tblPurchase.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()
                && cboPaymentMethod.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num++;
            message = message + num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtSupplier.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtSupplier.getPromptText() + "\n";
        }
        // Row checks run only when the table has rows; an empty table yields a single "at least
        // one product" entry instead.
        if (tblPurchase.getItems().isEmpty()) {
            num++;
            message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message = message + pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
            num++;
            message = message + num + ". " + cboPaymentMethod.getPromptText() + "\n";
        }
        // A bank name is required only when the payment method is the translated "bank".
        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))
                && txtBankName.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtBankName.getPromptText() + "\n";
        }
        // An empty message means every check passed. Otherwise the numbered list is shown with "*"
        // and ":" removed from the prompt texts.
        if (message.isEmpty()) {
            return true;
        } else {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll(":", ""));
        }
        return false;
    }

    /**
     * Checks the table rows in order and reports the empty cells of the first incomplete row only,
     * then stops. When a row's batch number field is disabled, the batch number is not required.
     * Numbering goes on from num, so the entries follow those already in the caller's message.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            if (!model.getBatchNo().isDisable()) {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getBatchNo().getText().trim().isEmpty()
                        || model.getReceiveQty().getText().isEmpty()
                        || model.getPurchasePrice().getText().isEmpty()) {

                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num++;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getBatchNo().getText().trim().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmReceiveQty.getText() + "\n";
                    }
                    break;
                }
            } else {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getReceiveQty().getText().isEmpty()
                        || model.getPurchasePrice().getText().isEmpty()) {

                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num++;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmReceiveQty.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    private void supplierLedger(int purchaseNo) {
        try {
            int supplierId = getEntityIdByName("tbl_supplier", "name", txtSupplier.getText());
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            // The payment method chooses the description suffix and the ids prefix: "PIRC" for
            // cash and "PIRB" for anything else, matching the prefixes written by cashRegister and
            // bankLedger for the same purchase.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Item Return # " + purchaseNo + " (Cash)");
                // The supplier ledger takes the remaining amount negated, so a return lowers what
                // is owed to the supplier. The field must hold a number, or parseFloat throws
                // NumberFormatException, which this catch does not handle.
                ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                ps.setString(5, "PIRC" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Item Return # " + purchaseNo + " (Bank)");
                ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                ps.setString(5, "PIRB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStock() {
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0.0;
            PreparedStatement ps;
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                PurchaseItemReturnInsertModel model = sel.get(i);
                try (Connection con = dbCon.getConnection();) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                    if (rs.next()) {
                        productQty = rs.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                // The new product quantity is the stock read above minus received quantity times
                // unit size, so 3 units of size 12 against a stock of 100 leave 64. If the read
                // fails or finds no row, productQty keeps the value from the previous row (0.0 on
                // the first), and the subtraction starts from that.
                ps.setDouble(1, productQty - (rv.getValueDouble(model.getReceiveQty()) * rv.getValueDouble(model.getSize().getText())));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void insertCompleteStock(int purchaseId, int startFrom) {
        ReturnValue rv = new ReturnValue();
        PreparedStatement ps;
        try {
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,"
                    + "pur_price, expiry_date, expiry_status,stock_type, product_id,"
                    + "description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            // Rows before startFrom are skipped, so a caller can write stock only for rows from
            // that index onward; all rows are sent in one batch.
            for (int i = startFrom; i < count; i++) {
                PurchaseItemReturnInsertModel model = sel.get(i);
                double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                // The per-unit purchase price is the row price divided by the unit size, so a pack
                // priced 120 with size 12 gives 10 per base unit.
                double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText());
                // A percentage discount wins over a flat amount; the flat amount is used only when
                // no positive percentage is entered.
                if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()) * rv.getValueDouble(txtDiscountInPercentage) / 100);
                } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {
                    double percentage, sumOfAllAmt = 0.0;
                    for (PurchaseItemReturnInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                    }
                    // A flat discount is turned into a percentage of the sum of all row amounts,
                    // so 50 off rows totalling 1000 becomes 5% off each unit price. This sum is
                    // recomputed for every row although it does not change inside the loop.
                    percentage = rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt * 100;
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * percentage / 100);
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                // The quantity is stored negative because a return takes stock out; it is counted
                // in base units (received quantity times size), so 2 packs of 6 write -12.
                ps.setDouble(3, -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
                ps.setDouble(4, purPrice);
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(5, Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getValue().toString());
                }
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase Item Return");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                ps.setString(10, "PIR" + purchaseId);
                // The balance is the unit price times the same negative base quantity, so a return
                // always carries a balance with the opposite sign to purPrice.
                ps.setDouble(11, purPrice * -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Collects the orders that still have at least one product with quantity left to return.
    private void checkOrderStatus() {
        // Both lists are cleared first so that repeated calls rebuild them instead of adding
        // duplicate order numbers.
        orderNoList.clear();
        cboOrderNo.getItems().clear();
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {
                try (Connection con1 = dbCon.getConnection();) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON od.product_id = p.id WHERE order_no = " + rs.getInt("order_no"));
                    while (rs1.next()) {
                        // Reset for each product so the returned quantities of one product do not
                        // carry over to the next.
                        double qty = 0.0;
                        try (Connection con2 = dbCon.getConnection();) {
                            // Sums the received quantity over every earlier return of this product
                            // on this order; with no earlier return the sum stays 0.
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_purchase_item_return_detail WHERE order_no = " + rs.getInt("order_no") + " and tbl_purchase_item_return_detail.product_id = '" + rs1.getString("id") + "'");
                            while (rs2.next()) {
                                qty += rs2.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con3 = dbCon.getConnection();) {
                            // The order qualifies when the ordered quantity for this product is
                            // greater than everything already returned, that is, some quantity is
                            // still left to return.
                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT order_no FROM tbl_order_detail WHERE order_no = " + rs.getInt("order_no") + " and qty > " + qty + " and product_id = '" + rs1.getString("id") + "'");
                            if (rs3.next()) {
                                // One product with a remaining quantity is enough to list the
                                // order, so the inner loop stops at the first match and each order
                                // is added at most once.
                                orderNoList.addAll(rs.getInt("order_no"));
                                break;
                            }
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

    /**
     * Fills the form from a saved return: its detail rows first, then the header fields. The
     * supplier comes from the public supplierName field, not from the database.
     */
    private void getPurchaseData(int purchaseId) {
        Formatter formatter = new Formatter();
        txtSupplier.setText(supplierName);
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_item_return_detail WHERE purchase_id = " + purchaseId);
            while (rs3.next()) {
                getPurchaseData(rs3);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase_item_return WHERE id = " + purchaseId);
            if (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));

                if (rs.getInt("order_no") != 0 || rs.getInt("order_no") != 0) {
                    cboOrderNo.setValue(rs.getInt("order_no"));
                }

                // The stored payment method is translated for display, but the bank check below
                // compares the raw stored value with "Bank".
                cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                txtDescription.setText(rs.getString("description"));
                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                // Only one discount is shown: the amount when it is positive, otherwise the
                // percentage.
                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                try (Connection con1 = dbCon.getConnection();) {
                    // The advance payment is read from the order linked to this return; when no
                    // order matches, the field keeps its previous text.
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
    }
}
