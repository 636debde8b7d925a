/*
 * Runs a memorized-invoice entry form: a scanned barcode is checked against products and stock,
 * and for batch-wise products a row's batch number is checked and its stock and prices are loaded
 * into that row's labels and fields. otherVariableAction wires the form once: autofill setup,
 * today's date, read-only totals, numeric input limits, and listeners that recompute the payable
 * amount and reprice every table row when the invoice type changes. Each query opens its own
 * connection from dbCon, and an SQLException is logged at SEVERE while the fields keep whatever
 * was already set. Prices use sales_price when the invoice type equals the translated "retail"
 * text, and whole_sale_price otherwise.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class MemorizedInvoiceInsert {

    private JFXDatePicker date;

    /**
     * cboInvoiceType picks retail or wholesale prices; cboInvoiceOn shows hbxbankdetails only for
     * the translated "bank" choice and hides it for "cash".
     */
    public JFXComboBox cboInvoiceType, cboInvoiceOn;
    public HBox hbxbankdetails;
    /**
     * txtTotalAmount, txtAfterCharges, txtPayable and txtTotalBalance are made read-only and
     * skipped by focus traversal in otherVariableAction, so only listeners write them.
     */
    private JFXTextField txtBarcode, txtTotalAmount, txtCharges,
            txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;

    private JFXButton btnAddCustomer;
    private TableView<MemorizedInvoiceModel> tblInvoice;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Checks run in order: already in the table, then present in the database, then stock above
     * zero; each failure clears the row's batch, quantity, price and labels so no partly filled
     * row stays. On success it fills available quantity, comment and sale price, then sets
     * lblPurPrice from the batch's weighted average cost.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, TextField txtBatchNo, Label lblAvailable, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Label lblPurPrice, Label lblComment) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();
        // Duplicate check comes first so the same product and batch cannot take two rows even when
        // the batch exists in the database.
        if (productWithBatchExists(item, txtBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtPrice.clear();
            lblPurPrice.setText("");
            lblTotal.setText("");
            lblComment.setText("");

        } else {
            // The batch must exist for this productId in the database, not only as typed text.
            if (!productWithBatchExistsInDb(productId, batch)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
                } else {
                    alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
                }
                txtBatchNo.clear();
                lblAvailable.setText("");
                txtQuantity.clear();
                txtPrice.clear();
                lblPurPrice.setText("");
                lblTotal.setText("");
                lblComment.setText("");

            } else {
                // LBL AVAILABLE
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // An aggregate with no GROUP BY returns exactly one row, so the loop runs
                    // once; when no stock rows match, SUM is NULL, getDouble reads it as 0, and
                    // the zero-quantity branch runs.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                    while (rs.next()) {
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());;
                            // LBL PURCHASE PRICE & TEXTFIELD PRICE
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                // A price-list row for this exact product and batch takes
                                // priority; it also supplies the comment and a first purchase
                                // price.
                                ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                                if (rs4.next()) {
                                    lblPurPrice.setText(formatter.getAmtVal(rs4.getDouble("purchase_price")).toPlainString());;
                                    lblComment.setText(rs4.getString("comment"));

                                    // Retail gets sales_price, any other selection gets
                                    // whole_sale_price.
                                    if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem())) {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());;
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());;
                                    }
                                } else {
                                    try (java.sql.Connection con2 = dbCon.getConnection()) {
                                        // With no price-list row for the batch, the price comes
                                        // from the newest incoming stock row (Opening Stock,
                                        // Purchase or Stock In, newest Date then ID) for the
                                        // product, joined to the product's price list by product
                                        // only, and only sales_price is read here.
                                        ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price FROM tbl_stock AS s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock','Purchase','Stock In') ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());;
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // LBL PURCHASE PRICE (weighted average of the batch's stock)
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                // Average cost is SUM(quantity * pur_price) / SUM(quantity) over
                                // incoming rows of this batch; for example 10 units at 5 and 30 at
                                // 7 give (50 + 210) / 40 = 6.5. The CASE returns 0 when the
                                // quantity sum is not positive, which avoids dividing by zero.
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SUM(s.quantity) > 0"
                                        + " THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END " + "AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId
                                        + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return') AND batch_no = " + sql.getPString(txtBatchNo) + "");

                                // The aggregate always yields one row, so this value replaces the
                                // purchase price set from the price list above whenever the query
                                // succeeds.
                                if (rs5.next()) {
                                    lblPurPrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());;

                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtPrice.clear();
                            lblPurPrice.setText("");
                            lblTotal.setText("");
                            lblComment.setText("");

                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Call once when the form is set up: each call adds another set of listeners and handlers to
     * the same controls.
     */
    private void otherVariableAction() {
        // CUSTOMER AUTOFILLL
        customerRecord();

        // BANK AUTOFILLL
        bankAutoFill();

        // SALESMAN AUTOFILLL
        salesmanAutoFill();

        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(date);
        sql.configDatePicker(date);
        // The invoice date defaults to today after the picker is configured.
        date.setValue(LocalDate.now());

        productAndBarcodeAutofill();
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        cboInvoiceOn.setOnAction(event -> {
            if (hTrans.trans("cash").equals(cboInvoiceOn.getSelectionModel().getSelectedItem())) {
                hbxbankdetails.setVisible(false);
            } else if (hTrans.trans("bank").equals(cboInvoiceOn.getSelectionModel().getSelectedItem())) {
                hbxbankdetails.setVisible(true);
            }
        });
        txtAfterCharges.setEditable(false);
        txtTotalAmount.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);

        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);
        InputRestrict input = new InputRestrict();
        // Only the user-editable amount fields get floating-point input limits; the read-only ones
        // are filled by code.
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtDiscountInPercentage);

        // Discount changes are passed to a helper together with the shared ReturnValue and
        // Formatter.
        txtDiscount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$31(rv, formatter, observable, oldValue, newValue));

        // Recomputes payable whenever the after-charges text changes. Without a percentage
        // discount: total 100, charges 10, discount 5, tax 10 gives 105 + 10.5 = 115.5.
        txtAfterCharges.textProperty().addListener((InvalidationListener) observable -> {
            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);

                double result = value * rv.getValuDouble(txtTax) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            } else {

                // With a percentage discount the base is txtAfterCharges instead: 110 at 10
                // percent gives 110 - 11 = 99, and tax 10 makes payable 108.9.
                double discount_in_percentage = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100;
                double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;

                double result = value * rv.getValuDouble(txtTax) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            }
        });

        // Paid amount, payable, discount percentage and tax each pass their changes to a helper;
        // because payable is written by the listener above, its helper runs after each payable
        // recompute.
        txtPaidAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$33(formatter, rv, observable, oldValue, newValue));

        txtPayable.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$34(formatter, rv, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$35(rv, formatter, observable, oldValue, newValue));

        txtTax.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$36(rv, formatter, observable, oldValue, newValue));

        // The add-customer button's click is handled by a helper that receives the click event.
        btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$38(event));

        // Changing the invoice type reprices every row already in the table, using the same order
        // as a single batch lookup: the batch price list first, then the newest incoming stock
        // row.
        cboInvoiceType.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (!tblInvoice.getItems().isEmpty()) {
                // This walks every item in the table, not just the selected rows.
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int count = sel.size();

                for (int i = 0; i < count; i++) {
                    // This loop variable model hides the field model inside the lambda.
                    MemorizedInvoiceModel model = sel.get(i);
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                        if (rs4.next()) {
                            if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem())) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                            } else {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                            }
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                // This fallback reads both price columns so it can honour the
                                // retail or wholesale choice.
                                ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rs5.next()) {
                                    if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem())) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
                                    } else {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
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
            }
        });

    }

    /**
     * Accepts a scanned barcode, checks it, and adds a table row only if the product exists and
     * its total stock is above zero; otherwise it clears the field and shows an error.
     */
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // Each part overwrites the field in turn, so only the text after the last separator is
        // kept; text with no separator stays unchanged.
        for (String textPart : text.split("\u02d1")) {
            txtBarcode.setText(textPart);
        }
        if (productExists()) {
            if (productQuantityAvailable() > 0) {
                // The row is added before the field is cleared, because textFieldInsideTable
                // receives the barcode text.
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
        // Deferred so it runs after the new row is in the table; it selects the last row and
        // focuses its quantity cell only for batch-wise products.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<MemorizedInvoiceModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (MemorizedInvoiceModel model : selected) {
                if (productIsBatchwise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }

    /**
     * True when at least one product row has this barcode; a query error also gives false.
     */
    private boolean productExists() {
        SQL sql = new SQL(model);
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sums stock over all batches of products with this barcode; with no rows SUM is NULL and
     * reads as 0, so callers treat it as no stock.
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(model);
        double quantity = 0;
        String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id ="
                + " p.id WHERE barcode =" + sql.getPString(txtBarcode);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                quantity = rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return quantity;
    }
}
