package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class InvoiceInsert {

    private JFXComboBox<String> cboSearchByType;

    private String batchNo;

    private JFXDatePicker dpkDate;

    public JFXComboBox<String> cboInvoiceOn;

    public JFXComboBox<String> cboInvoiceType;

    private JFXTextField txtBank;

    private JFXTextField txtDescription;

    private JFXTextField txtSalesMan;

    private JFXTextField txtBarcode;

    private JFXButton btnAltProduct;

    private JFXTextField txtCustomerName;

    private JFXButton btnAddCustomer;

    private TableView<InvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount;

    private JFXTextField txtCharges;

    private JFXTextField txtAfterCharges;

    private JFXTextField txtDiscount;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtTax;

    private JFXTextField txtPayable;

    private JFXTextField txtPaidAmount;

    private JFXTextField txtTotalBalance;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Returns true if tbl_stock has any row for this product and batch; a query error is logged
     * and gives false, the same as no match.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batch));
            if (rs3.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Checks an entered batch, then fills its available quantity, sale price, comment price, MRP
     * and average purchase price. A batch already on the invoice is checked before the database,
     * so a duplicate is rejected without a query.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, TextField txtBatchNo, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();
        // Duplicate and unknown batches both clear the batch, quantity, bonus, price and total
        // fields, so no row keeps a half-filled batch.
        if (productWithBatchExists(item, txtBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        } else if (productWithBatchExistsInDb(productId, batch) == false) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        } else {
            try (Connection con = dbCon.getConnection()) {
                // Rows with an empty batch_no are left out. The sum includes the sign of each row,
                // so stock out lowers the available figure.
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo));
                // An aggregate query returns one row, so this loop body runs at most once.
                while (rs3.next()) {
                    if (rs3.getDouble("qty") > 0) {
                        // Available stock is shown in units of the entered size, e.g. 120 pieces
                        // with size 12 shows 10.
                        lblAvailable.setText((formatter.getQtyVal(rs3.getDouble("qty") / rv.getValueDouble(txtSize))).toPlainString());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p.mrp FROM tbl_price_list AS p WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs4.next()) {
                                // The price column depends on the invoice type: retail uses
                                // sales_price, comment uses the comment column, and every other
                                // type uses whole_sale_price. Each price is multiplied by size,
                                // e.g. 5.00 with size 12 gives 60.00.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                }
                                lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                            } else {
                                // No price for this batch: fall back to the latest stock entry's prices
                                try (Connection con2 = dbCon.getConnection()) {
                                    // This fallback ignores the batch. It takes the newest
                                    // incoming stock row (Opening Stock, Purchase or Stock In) by
                                    // date and then id. If that row has no price-list match, the
                                    // LEFT JOIN gives nulls, which getDouble reads as 0.
                                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs5.next()) {
                                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                        } else {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                        }
                                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con1 = dbCon.getConnection()) {
                            // Average purchase price for the batch. When both the balance and
                            // quantity sums are positive it is balance / quantity, e.g. 1200 / 100
                            // = 12. When only the balance is positive it is the balance itself.
                            // Otherwise it is the latest positive pur_price recorded for the
                            // batch.
                            ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs5.next()) {
                                // Scaled by size like the sale prices, so every label uses the
                                // same unit.
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * rv.getValueDouble(txtSize)).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // A batch whose summed quantity is zero or negative cannot be sold.
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                        txtBatchNo.clear();
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblAvgPurchasePrice.setText("");
                        lblTotal.setText("");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void otherVariableAction() {
        bankAutoFill();
        descriptionAutoFill();
        salesmanAutoFill();
        customerAutoFill();
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        // The invoice date starts as today.
        dpkDate.setValue(LocalDate.now());
        productAndBarcodeAutofill();
        cboInvoiceOn.setOnAction(event -> _lambda$otherVariableAction$38(event));
        // These totals are computed by the listeners below, so they are read-only and skipped by
        // Tab.
        txtTotalAmount.setEditable(false);
        txtAfterCharges.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);
        InputRestrict input = new InputRestrict();
        // Only floating-point input is accepted in the amount fields that feed the listeners.
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtTax);
        input.setFloatingPointValidation(txtPaidAmount);
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Each change to an amount field recalculates the values that depend on it.
        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$39(rv, formatter, observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$40(rv, formatter, observable, oldValue, newValue));
        txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$41(rv, formatter, observable, oldValue, newValue));
        txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$42(rv, formatter, observable, oldValue, newValue));
        txtPayable.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$43(formatter, rv, observable, oldValue, newValue));
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$44(formatter, rv, observable, oldValue, newValue));
        // Changing the invoice type re-runs its handler, since the price column depends on the
        // type.
        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$45(sql, formatter, rv, observable, oldValue, newValue));
        btnAltProduct.setOnAction(event -> _lambda$otherVariableAction$51(event));
        btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$53(sql, formatter, event));
    }

    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // A scanned value may hold several segments; the last one is kept
        String[] textParts = text.split("\u02d1");
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }
        // Both failure paths clear the barcode field, so the next scan starts empty.
        if (productExists()) {
            if (productQuantityAvailable() > 0) {
                textFieldInsideTable(txtBarcode.getText());
                txtBarcode.clear();
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
            }
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }
        // Deferred to run after the current event, so the last row is selected after any row just
        // added. It runs on every path, including failed lookups.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<InvoiceModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (InvoiceModel model : selected) {
                // Only batch-wise products move focus to the quantity cell of the selected row.
                if (productIsBatchWise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }

    /**
     * In batch search mode, this first swaps the batch text for the product's barcode. It then
     * reports whether that barcode exists in tbl_product.
     */
    private boolean productExists() {
        SQL sql = new SQL(model);
        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            // Searching by batch: remember the batch and swap in the product's barcode
            String qry = "SELECT p.barcode FROM tbl_product AS p LEFT JOIN tbl_stock AS s ON p.id = s.product_id WHERE s.batch_no =" + sql.getPString(txtBarcode);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                if (rs.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rs.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sums stock for the barcode now in the field; no row or a query error gives 0. In batch
     * search mode it relies on productExists having run first to set batchNo and swap in the
     * barcode.
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(model);
        double quantity = 0;
        String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE barcode =" + sql.getPString(txtBarcode);
        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            qry += "AND batch_no=" + sql.getPString(batchNo);
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                quantity = rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return quantity;
    }

    private boolean productIsBatchWise(int productId) {
        // Only an exact product_type of 'Batch wise' counts; any other value means the product is
        // not batch-wise.
        String qry = "SELECT null FROM tbl_product WHERE id = '" + productId + "' AND product_type = 'Batch wise'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Validation for a memorized invoice. Unlike isNotFieldsEmpty, it does not require a paid
     * amount, salesman, customer or description. Missing items are listed with running numbers,
     * e.g. "1. <prompt>", and the method returns true only when the list is empty.
     */
    private boolean isNotFieldsEmptyMemorized() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num += 1;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            // A bank is required only when the invoice is on bank.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtBank.getPromptText() + "\n";
            }
            if (tblInvoice.getItems().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair;
                pair = isTableViewNotFieldsEmpty(num);
                message += pair.getValue();
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are removed from the prompts so required-field markers do not show in
                // the alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }

    /**
     * Full validation before saving. It collects every missing item into one numbered message
     * instead of stopping at the first.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()
                && !txtSalesMan.getText().isEmpty()
                && !txtCustomerName.getText().isEmpty()
                && !txtDescription.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num += 1;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtBank.getPromptText() + "\n";
            }
            // A salesman is reported as missing only when the field is empty and also disabled.
            if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
                num += 1;
                message += num + ". " + hTrans.trans("sales_man") + "\n";
            }
            // Narcotics items need a description and a customer
            for (InvoiceModel invoiceModel : tblInvoice.getItems()) {
                // The check stops at the first matching row, so each missing field is listed once
                // however many such items the invoice holds. The category text is compared exactly
                // as written.
                if (invoiceModel.getClmCategory().equals("NORCOTICS")) {
                    if (txtDescription.getText().isEmpty()) {
                        num += 1;
                        message += num + ". " + txtDescription.getPromptText() + "\n";
                    }
                    if (txtCustomerName.getText().isEmpty()) {
                        num += 1;
                        message += num + ". " + txtCustomerName.getPromptText() + "\n";
                    }
                    break;
                }
            }
            if (tblInvoice.getItems().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair;
                pair = isTableViewNotFieldsEmpty(num);
                // The counter from the table check is carried forward, so later items continue the
                // same numbering.
                num = pair.getKey();
                message += pair.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }

}
