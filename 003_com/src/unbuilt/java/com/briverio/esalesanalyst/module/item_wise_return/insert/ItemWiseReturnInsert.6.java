/*
 * Sets up and runs an item-wise return entry form: it wires autofill helpers, the date picker, the
 * payment-mode toggle and numeric input limits, then chains text listeners so that edits to
 * charges, discount, tax and paid amount recompute the read-only payable and balance fields. When
 * the invoice type changes, every table row's price is reloaded from the database through a chain
 * of fallback queries, which in edit mode starts with the price stored on the return being edited.
 * Barcode entry keeps the last segment of the scanned text, checks that the product exists, adds
 * it to the table, and then focuses the quantity cell of the last row for batch-wise products. The
 * listeners read isEdit and editInvoiceId each time they fire, so these fields should be set
 * before the user changes the invoice type.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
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
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class ItemWiseReturnInsert {

    private JFXDatePicker date;
    /**
     * cboInvoiceOn's selection is compared with the translated "cash" and "bank" keys;
     * cboInvoiceType's selection is compared with the translated "retail" key.
     */
    public JFXComboBox cboInvoiceOn, cboInvoiceType;
    /**
     * Shown only when the bank payment mode is chosen.
     */
    public HBox hbxbankdetails;
    private JFXTextField txtBarcode;
    private JFXButton btnAddCustomer;
    private TableView<ItemWiseReturnModel> tblInvoice;

    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;

    /**
     * Picks the price lookup chain: false reads catalogue prices, true first reads prices already
     * saved on the return editInvoiceId.
     */
    public boolean isEdit;
    /**
     * Matched against the return header id in the edit-mode price queries.
     */
    public int editInvoiceId;

    private Model model;
    /**
     * Translates keys; combo selections and the stored product type are compared with its output.
     */
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies connections and runs the raw query strings built in this class.
     */
    private Connection dbCon;

    /**
     * Called once to set up the form; it installs listeners rather than computing anything itself,
     * so the arithmetic runs later as fields change.
     */
    private void otherVariableAction() {

        customerAutoFill();
        bankAutoFill();
        salesmanAutoFill();

        Func func = new Func(model);
        SQL sql = new SQL(model);

        func.showDateOnClicked(date);
        sql.configDatePicker(date);
        // Defaults to today only after the picker has been configured.
        date.setValue(LocalDate.now());

        productAndBarcodeAutofill();
        // The bank row is hidden for cash and shown for bank; any other selection leaves its
        // visibility unchanged.
        cboInvoiceOn.setOnAction(event -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hbxbankdetails.setVisible(false);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hbxbankdetails.setVisible(true);
            }
        });

        // These four fields are filled by listeners, so they are read-only and skipped by Tab.
        txtAfterCharges.setEditable(false);
        txtTotalAmount.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);

        // The same InputRestrict, ReturnValue and Formatter instances are captured by all
        // listeners below.
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtTax);

        Formatter formatter = new Formatter();

        txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$33(rv, formatter, observable, oldValue, newValue));

        // Recomputes payable whenever the after-charges text changes; an invalidation listener
        // fires without comparing the old and new text.
        txtAfterCharges.textProperty().addListener((InvalidationListener) observable -> {
            double value, result;
            // Flat discount path, e.g. total 100, charges 10, discount 5, tax 10: value 105, tax
            // 10.5, payable 115.5.
            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                result = (value * rv.getValuDouble(txtTax)) / 100;

                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

            } else {
                // Percentage path, which ignores txtDiscount and starts from after-charges, e.g.
                // 110 at 10%: discount 11, value 99, tax at 10% 9.9, payable 108.9.
                double discount_in_percentage = ((rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100);
                value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                result = (value * rv.getValuDouble(txtTax)) / 100;

                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            }
        });

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$35(formatter, rv, observable, oldValue, newValue));

        // Setting txtPayable above fires this listener too, so one edit can cascade into the
        // payable and balance fields in turn.
        txtPayable.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$36(formatter, rv, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$37(rv, formatter, observable, oldValue, newValue));

        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$38(rv, formatter, observable, oldValue, newValue));

        // Reprices rows when the invoice type changes; old and new values are not used, only the
        // current selection.
        cboInvoiceType.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // An empty table needs no repricing.
            if (!tblInvoice.getItems().isEmpty()) {
                // This is the table's full item list, not just the selected rows, so every row is
                // repriced.
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int size = sel.size();
                for (int i = 0; i < size; i++) {
                    // Local name shadows the model field within the loop.
                    ItemWiseReturnModel model = sel.get(i);

                    // New return: price list for the product and batch, taking sales_price for
                    // retail and whole_sale_price otherwise.
                    if (!isEdit) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                            if (rs4.next()) {
                                if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                                } else {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                                }
                            } else {
                                // No price-list row for this batch: falls back to the most recent
                                // Opening Stock, Purchase or Stock In record for the product,
                                // newest date first, then highest id. If that finds nothing too,
                                // the row keeps its old price.
                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs5.next()) {
                                        if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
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
                            // A query failure is logged and that row keeps its price; the loop
                            // continues with the next row.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Edit mode, retail: the price saved on this return for the product and
                        // batch under invoice type 'Retail' wins, then the batch sales price, then
                        // the latest stock-in sales price.
                        if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_item_wise_return_detail AS invd LEFT JOIN tbl_item_wise_return AS inv ON inv.id = invd.return_id WHERE price IS NOT NULL AND invoice_type = 'Retail' and id = '" + editInvoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                if (rs5.next()) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price")).toPlainString());
                                } else {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                        if (rs4.next()) {
                                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                                        } else {
                                            // Third and last fallback; each nested query opens its
                                            // own connection while the outer ones are still open.
                                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                                if (rs6.next()) {
                                                    model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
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
                        } else {
                            // Edit mode, any non-retail type: the same three-step chain, but
                            // matched on 'Whole Sale' and reading only whole_sale_price.
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_item_wise_return_detail AS invd LEFT JOIN tbl_item_wise_return AS inv ON inv.id = invd.return_id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' and id = '" + editInvoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                if (rs5.next()) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price")).toPlainString());

                                } else {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                        if (rs4.next()) {
                                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                                        } else {
                                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                                if (rs6.next()) {
                                                    model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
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
                    }
                }
            }
        });
        btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$41((ActionEvent) event));
    }

    /**
     * Handles a scanned or typed barcode: normalises the field text, adds the product to the table
     * or shows an error, then queues focus handling.
     */
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // the field keeps only the last segment of the scanned text
        String[] textParts = text.split("ˑ");
        // Setting the text once per segment leaves the field holding the last segment; text
        // without the separator is kept as is.
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }
        // productExists reads txtBarcode, so it must run after the field has been narrowed to one
        // segment.
        if (productExists()) {
            // The barcode is passed on before the field is cleared.
            textFieldInsideTable(txtBarcode.getText());
            txtBarcode.clear();
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }
        // Deferred so it runs after the current event, once the row has been added; the last row
        // is selected even when the barcode was rejected.
        Platform.runLater(() -> {

            tblInvoice.getSelectionModel().selectLast();
            ObservableList<ItemWiseReturnModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (ItemWiseReturnModel model : selected) {
                // Only batch-wise products get focus moved to their quantity cell.
                if (productIsBatchwise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }

            }
        });

    }

    /**
     * Returns true as soon as any product has the barcode in txtBarcode; false when none matches
     * or the query fails.
     */
    private boolean productExists() {

        SQL sql = new SQL(model);
        // Here getPString receives the text field itself, whereas the price queries pass it a
        // string.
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
     * True only when the product's stored type equals the translated "batch_wise" key; false when
     * there is no such row or the query fails, so errors are treated as not batch-wise.
     */
    private boolean productIsBatchwise(int productId) {
        String qry = "SELECT null FROM tbl_product WHERE id ='" + productId + "' AND product_type = '" + hTrans.trans("batch_wise") + "'";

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
}
