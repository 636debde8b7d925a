/*
 * Drives an invoice-entry form. It attaches autofill sources and a date picker, shows or hides the
 * bank details box by payment mode, and locks the computed total fields. It wires a chain of text
 * listeners that recompute the payable amount from total, charges, discount, percentage discount
 * and tax. When the invoice type changes, it reprices every table row from the database: a saved
 * invoice price when editing, then the price list for the row's batch, then the latest stock
 * receipt. Barcode entry checks that the product exists and has stock before adding a row, then
 * focuses the quantity cell for batch-wise products.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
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
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

/**
 * Holds the form's controls and the state its listeners share. The controls and the model, hTrans,
 * alerts and dbCon fields must be assigned before otherVariableAction runs, because every listener
 * it installs reads them.
 */
public class InvoiceInsert {

//<editor-fold defaultstate="collapsed" desc="Class Variable">
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn, cboInvoiceType;
    public HBox hbxbankdetails;
    private JFXTextField txtBarcode;

    private JFXButton btnAddCustomer;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax, txtPayable, txtPaidAmount, txtTotalBalance;
    /**
     * When true, repricing on an invoice-type change first looks for the price already saved on
     * invoice editInvoiceId before falling back to the price list.
     */
    public boolean isEdit = false;
    /**
     * Id of the invoice being edited; the repricing queries use it only while isEdit is true.
     */
    public int editInvoiceId = 0;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Other Variables">
    private void otherVariableAction() {
        // Autofill sources are attached first; the date picker is then configured and defaulted to
        // today.
        customerAutoFill();
        bankAutoFill();
        salesmanAutoFill();
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(date);
        sql.configDatePicker(date);
        date.setValue(LocalDate.now());
        productAndBarcodeAutofill();

        // Selections are matched against translated labels, so the bank box shows for the bank
        // option and hides for cash; any other value leaves its visibility as it was.
        cboInvoiceOn.setOnAction(event -> {
            /**
             * Set transaction Field Visibility
             */
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hbxbankdetails.setVisible(false);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hbxbankdetails.setVisible(true);
            }
        });
        /**
         * Disable text Fields
         */
        txtAfterCharges.setEditable(false);
        txtTotalAmount.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        /**
         * Disable Focus Traversable
         */
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        // Only the five user-entered amount fields get floating point validation; the computed
        // fields are read-only instead.
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtTax);
        Formatter formatter = new Formatter();
        // Discount edits go to a separate handler that receives the shared ReturnValue and
        // Formatter.
        txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$33(rv, formatter, observable, (String) oldValue, (String) newValue));
        // Recomputes payable whenever after-charges changes. With no percentage discount, the flat
        // discount applies: total 100, charges 10 and discount 5 give 105; tax 10 adds 10.5, so
        // payable is 115.5.
        txtAfterCharges.textProperty().addListener(observable -> {
            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value * rv.getValuDouble(txtTax) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            } else {
                // With a percentage discount, the flat discount is ignored and after-charges is
                // the base: 110 at 10 percent loses 11, leaving 99; tax 10 adds 9.9, so payable is
                // 108.9.
                double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
                double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = value * rv.getValuDouble(txtTax) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            }
        });
        // Paid amount, payable, percentage discount and tax each pass the shared Formatter and
        // ReturnValue to their own handler.
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$35(formatter, rv, observable, (String) oldValue, (String) newValue));
        txtPayable.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$36(formatter, rv, observable, (String) oldValue, (String) newValue));
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$37(rv, formatter, observable, (String) oldValue, (String) newValue));
        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$38(rv, formatter, observable, (String) oldValue, (String) newValue));
        // Changing the invoice type reloads every row's price to the retail or wholesale figure;
        // an empty table skips all lookups.
        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (!tblInvoice.getItems().isEmpty()) {
                ObservableList<InvoiceModel> sel;
                // This is the table's full item list, not its selection, so all rows are repriced.
                sel = tblInvoice.getSelectionModel().getTableView().getItems();
                for (int i = 0, size = sel.size(); i < size; ++i) {
                    InvoiceModel model = sel.get(i);
                    if (!isEdit) {
                        // New invoice: the price list entry for the row's product and batch is
                        // used. Each lookup opens its own connection in try-with-resources, so the
                        // connection is closed even when a query throws; errors are only logged
                        // and the row keeps its old price.
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(connection,
                                    "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '"
                                    + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                            if (rs.next()) {
                                if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                    model.getClmPrice()
                                            .setText(formatter.getAmtVal(rs.getDouble("sales_price")).toPlainString());
                                } else {
                                    model.getClmPrice()
                                            .setText(
                                                    formatter.getAmtVal(rs.getDouble("whole_sale_price")).toPlainString());
                                }
                            } else {
                                // No price list entry for that batch: falls back to the price list
                                // row joined to the product's most recent opening stock, purchase
                                // or stock-in record, newest by date and then by id.
                                try (java.sql.Connection connect = dbCon.getConnection()) {
                                    ResultSet prset = dbCon.csExecuteQuery(connect,
                                            "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '"
                                            + model.getProductId()
                                            + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (prset.next()) {
                                        if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                            model.getClmPrice().setText(
                                                    formatter.getAmtVal(prset.getDouble("sales_price")).toPlainString());
                                        } else {
                                            model.getClmPrice().setText(
                                                    formatter.getAmtVal(prset.getDouble("whole_sale_price")).toPlainString());
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            ResultSet rset = dbCon.csExecuteQuery(connection,
                                    "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' and id = '"
                                    + editInvoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                            if (rset.next()) {
                                model.getClmPrice().setText(
                                        formatter.getAmtVal(rset.getDouble("price")).toPlainString());
                            } else {
                                // Nothing saved for this row: the same price list, then
                                // latest-stock chain as a new invoice, always taking the sales
                                // price.
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con,
                                            "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '"
                                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                    if (rs.next()) {
                                        model.getClmPrice()
                                                .setText(formatter.getAmtVal(rs.getDouble("sales_price")).toPlainString());
                                    } else {
                                        try (java.sql.Connection connect = dbCon.getConnection()) {
                                            ResultSet prset = dbCon.csExecuteQuery(connect,
                                                    "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '"
                                                    + model.getProductId()
                                                    + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (prset.next()) {
                                                model.getClmPrice().setText(
                                                        formatter.getAmtVal(prset.getDouble("sales_price")).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Editing with any other type follows the wholesale chain: saved
                        // whole-sale invoice price, then the batch's price list entry, then the
                        // latest stock receipt.
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            ResultSet rset = dbCon.csExecuteQuery(connection,
                                    "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' and id = '"
                                    + editInvoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                            if (rset.next()) {
                                model.getClmPrice().setText(
                                        formatter.getAmtVal(rset.getDouble("price")).toPlainString());
                            } else {
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con,
                                            "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = '"
                                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                                    if (rs.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs.getDouble("whole_sale_price")).toPlainString());
                                    } else {
                                        try (java.sql.Connection connect = dbCon.getConnection()) {
                                            ResultSet prset = dbCon.csExecuteQuery(connect,
                                                    "SELECT pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '"
                                                    + model.getProductId()
                                                    + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (prset.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(prset.getDouble("whole_sale_price")).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        // The add-customer button hands its event to a separate handler.
        btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$41(event));
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Barcode">
    private void checkProductAvailQty() {
        // Handles a scanned or typed barcode. The product is added only if it exists and has stock
        // above zero, and the field is cleared on every path.
        String text = txtBarcode.getText();
        // With parts "A" and "B" the loop below leaves "B" in the field. Text without the
        // separator stays as one part, and empty text stays empty.
        String[] textParts = text.split("\u02d1");
        // the field ends up holding the last part of the scanned text
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }

        // Both checks query by the field's current text, so the field must not be cleared before
        // they run.
        if (productExists()) {
            if (productQuantityAvailable() > 0) {
                // The barcode is passed as a value before the field is cleared.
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
        // Deferred to a later pass of the FX thread. It selects the last row and moves focus to
        // that row's quantity cell if the product is batch-wise; other products leave focus
        // unchanged.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<InvoiceModel> selected;
            selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (InvoiceModel model : selected) {
                if (productIsBatchwise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }

    /**
     * True when at least one product row has this barcode. A query failure is logged and reported
     * as not existing, which leads to the error alert.
     */
    private boolean productExists() {
        SQL sql = new SQL(model);
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);
        try (java.sql.Connection connection = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(connection, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sums the quantity over every stock row of the products with this barcode. SUM over no rows
     * is NULL, and getDouble returns 0 for NULL, so an unknown barcode or a logged failure gives
     * 0, which the caller treats as out of stock.
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(model);
        double quantity = 0;
        String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode ="
                + sql.getPString(txtBarcode);
        try (java.sql.Connection connection = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(connection, qry);
            if (rs.next()) {
                quantity = rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return quantity;
    }

    /**
     * Matches the id against the translated batch-wise label stored in product_type. Errors are
     * logged and treated as not batch-wise, so focus stays where it is.
     */
    private boolean productIsBatchwise(int productId) {
        String qry = "SELECT null FROM tbl_product WHERE id ='" + productId + "' AND product_type = '"
                + hTrans.trans("batch_wise") + "'";
        try (java.sql.Connection connection = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(connection, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    //</editor-fold>

}
