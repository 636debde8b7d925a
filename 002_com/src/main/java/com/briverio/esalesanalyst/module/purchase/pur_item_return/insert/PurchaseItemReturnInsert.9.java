package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

public class PurchaseItemReturnInsert {
    private JFXDatePicker dpkDate;

    private JFXComboBox<Integer> cboOrderNo;

    private JFXTextField txtSupplier;

    private JFXTextField txtBarcode;

    private JFXTextField txtInvoiceNo;

    private TableView<PurchaseItemReturnInsertModel> tblPurchase;

    private JFXTextField txtDiscountInAmount;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtTax;

    private JFXTextField txtPayableAmount;

    private JFXTextField txtPaidAmount;

    private JFXComboBox<String> cboPaymentMethod;

    private JFXTextField txtDescription;

    private JFXTextField txtBankName;

    private JFXTextField txtSlipNo;

    private TextField txtTotalAmount;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    
    private void updatePurchase(int purchaseWithBalanceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_purchase_item_return SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, " +
                    "discount_in_per=?, payable=?, paid=?, payment_method=?, bank_name=?, slip_no=?, description=?, invoice_no=?, tax=?" +
                    " WHERE id = '" + purchaseWithBalanceId + "'");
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
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    void calcTotal(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double amount = rv.getValueDouble(txtAmount);
        double salesTax = rv.getValueDouble(txtSalesTax);
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double withholdingTax = rv.getValueDouble(txtWithholdingTax);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);
        lblTotal.setText(String.valueOf(tAfterSTaxAndWTHTax));
        double totalAmount = 0.00;
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model : sel) {
            totalAmount = totalAmount + rv.getValueDouble(model.getTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }
    }

    static class Ref {
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    private void onPurchaseBatchNoShowing(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list,
            int productId, TextField txtRetail, Formatter formatter, ReturnValue retVal, TextField txtSize,
            TextField txtWholeSale, TextField txtComment, DatePicker dpkExpiryDate,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatchNo, list, ref.batchNoAutoList, () -> {
                try (Connection con = dbCon.getConnection()) {
                    // latest prices and expiry date of the product's batch from stock entries of type Opening Stock, Purchase or Stock In
                    ResultSet rs6 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM " +
                            "tbl_stock as s LEFT JOIN tbl_price_list " +
                            "AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND " +
                            "s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' " +
                            "and batch_no = " + sql.getPString(txtBatchNo) + " " +
                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs6.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void onDeletePurchaseRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0.00;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            totalAmountForDelete = totalAmountForDelete + retVal.getValueDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    private void recalcTotalOnAmountChange(TextField txtAmount, TextField txtSalesTax,
            TextField txtWithholdingTax, Label lblTotal, ObservableValue observable,
            String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void recalcTotalOnTaxChange(TextField txtAmount, TextField txtSalesTax,
            TextField txtWithholdingTax, Label lblTotal, ObservableValue observable,
            String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void loadPriceDetailsOnSizeChange(ReturnValue retVal, TextField txtSize,
            int productId, SQL sql, TextField txtBatchNo, TextField txtRetail, Formatter formatter,
            TextField txtWholeSale, TextField txtComment, TextField txtPurPrice, Label lblBkdQty, AtomicReference quantity,
            ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValueDouble(txtSize) >= 1) {
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT purchase_price, comment, whole_sale_price, " +
                        "sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + "");
                if (rs4.next()) { // select Prices from batch list
                    txtRetail.setText(formatter.getPurPriceVal(rs4.getDouble("sales_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getPurPriceVal(rs4.getDouble("whole_sale_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtComment.setText(formatter.getPurPriceVal(rs4.getDouble("comment")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE " +
                            "product_id = '" + productId + "' " +
                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price " +
                            "IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price")
                                * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con2 = dbCon.getConnection()) {
                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) as qty FROM tbl_stock " +
                        "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + "");
                if (rs6.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / retVal.getValueDouble(txtSize.getText())).toPlainString());
                    quantity.set(rs6.getDouble("qty") / retVal.getValueDouble(txtSize.getText()));
                } else {
                    lblBkdQty.setText("0");
                    quantity.set(0.0);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            txtSize.setText("1");
        }
    }

    private void onOrderBatchNoShowing(Ref ref, SQL sql, TextField txtBatch, ArrayList list,
            Label lblProduct, int productId, TextField txtRetail, Formatter formatter, ReturnValue rv,
            TextField txtSize, TextField txtWholeSale, TextField txtComment, TextField txtPurPrice,
            DatePicker dpkExpiryDate, Label lblBkdQty, AtomicReference quantity,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList,
                    () -> { // runs when a batch is selected
                        if (!txtBatch.getText().isEmpty()) {
                            // clear the batch field if the product is already added with the same batch no
                            String product = lblProduct.getText();
                            if (productWithBatchExists(product, txtBatch)) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                                } else {
                                    alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
                                }
                                txtBatch.clear();
                            } else {
                                try (Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT purchase_price, comment, " +
                                            "whole_sale_price, sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + "");
                                    if (rs4.next()) {
                                        txtRetail.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                    } else {
                                        try (Connection con3 = dbCon.getConnection()) {
                                            ResultSet rs1 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE " +
                                                    "product_id = '" + productId + "' " +
                                                    "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price " +
                                                    "IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                            if (rs1.next()) {
                                                txtPurPrice.setText(formatter.getPurPriceVal(rs1.getDouble("pur_price")
                                                        * rv.getValueDouble(txtSize.getText())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                try (Connection con2 = dbCon.getConnection()) {
                                    // latest prices and expiry date of the product's batch from stock entries of type Opening Stock, Purchase or Stock In
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM " +
                                            "tbl_stock as s LEFT JOIN tbl_price_list " +
                                            "AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND " +
                                            "s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' " +
                                            "and batch_no = " + sql.getPString(txtBatch) + " " +
                                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs6.next()) {
                                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                                    } else {
                                        txtRetail.clear();
                                        txtWholeSale.clear();
                                        txtComment.clear();
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                try (Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) as qty FROM tbl_stock " +
                                            "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + "");
                                    if (rs6.next()) {
                                        lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
                                        quantity.set(rs6.getDouble("qty"));
                                    } else {
                                        lblBkdQty.setText("0");
                                        quantity.set(0.0);
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }, () -> { // runs when the selection is cancelled
                        tblPurchase.getSelectionModel().clearSelection();
                        txtBarcode.requestFocus();
                    });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void loadSizeOnUomChange(SQL sql, ComboBox cbxUom, int productId, TextField txtSize,
            ObservableValue observable, String oldValue, String newValue) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (rs1.next()) {
                txtSize.setText(rs1.getString("size"));
                txtSize.setEditable(true);
            } else {
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
