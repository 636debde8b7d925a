/*
 * Fills in and prices the rows and totals of a memorized invoice form from the stock and
 * price-list tables. calcBatchWiseProduct checks a batch number typed into a table row. It then
 * fills that row's available quantity, sale price, purchase price and comment. otherVariableAction
 * wires up the form: it sets the date, shows or hides the bank details, locks the computed total
 * fields and adds listeners that recompute the payable amount and re-price rows when the invoice
 * type changes. checkProductAvailQty handles a scanned barcode using productExists and
 * productQuantityAvailable, adds a row and then moves focus to it. Every database lookup opens its
 * own connection through dbCon inside try-with-resources, and SQL errors are logged rather than
 * passed up.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class MemorizedInvoiceInsert {

    /* VARIABLE DECLARATION */
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn; // Cash or Bank
    public JFXComboBox cboInvoiceType; // Retail or Wholesale
    /**
     * Shown only while the invoice-on combo holds the bank label and hidden for cash; any other
     * selection leaves it as it was.
     */
    public HBox hbxbankdetails;
    private JFXTextField txtCharges;
    private JFXTextField txtBarcode;
    private JFXTextField txtTotalAmount;
    /**
     * Read-only; any change to its text recomputes txtPayable through the listener set in
     * otherVariableAction.
     */
    private JFXTextField txtAfterCharges;
    /**
     * Computed and read-only; setting its text fires its own change listener, so payable updates
     * flow on to the later balance handling.
     */
    private JFXTextField txtPayable;
    private JFXTextField txtDiscount;
    /**
     * A percentage discount; when it is non-zero it replaces the flat discount in the payable
     * formula.
     */
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    /**
     * Rows are re-priced as a whole when the invoice type changes, and the last row gets focus
     * after a barcode scan.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXButton btnAddCustomer;

    /* OPERATOR VARIABLES */
    private Alerts alerts;
    /**
     * Each query asks this for a fresh JDBC connection, which its try-with-resources block closes.
     */
    private Connection dbCon;
    private Model model;
    /**
     * Supplies the translated alert titles and messages, and the cash, bank and retail labels that
     * combo selections are checked against.
     */
    private Trans hTrans;

    /**
     * Calculate batch wise product information.
     *
     * @param pId product id
     * @param sItemName item name of product
     * @param sBatchNo batch no of batch wise product
     * @param sAvailQty available qty of batch wise product
     * @param sQty qty of batch wise product
     * @param sPrice price of batch wise product
     * @param sTax tax of batch wise product
     * @param sTotal total of batch wise product
     * @param sPurPrice purchase price of batch wise product
     * @param sComment comment of batch wise product
     */
    private void calcBatchWiseProduct(int pId, Label sItemName, TextField sBatchNo, Label sAvailQty, TextField sQty, TextField sPrice,
            TextField sTax, Label sTotal, Label sPurPrice, Label sComment) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // The item name feeds the duplicate check, and the batch text is the key for every stock
        // and price query below.
        String itemName = sItemName.getText();
        String batchNo = sBatchNo.getText();

        // Two checks run before any stock lookup: the batch must not repeat one already entered
        // for this item, and it must exist for this product in the database. If either fails, an
        // alert is shown and the row is blanked.
        if (productWithBatchExists(itemName, sBatchNo) == true) {

            // Only the exact language name English gets the English alert; any other language uses
            // showErrorAlertUrdu with a fixed message.
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }

            // Clears every batch-dependent field so that no quantity or price from an earlier
            // batch stays on the row the user must re-enter.
            sBatchNo.clear();
            sAvailQty.setText("");
            sQty.clear();
            sPrice.clear();
            sPurPrice.setText("");
            sTotal.setText("");
            sComment.setText("");

        } //If batch no does not exists
        else if (productWithBatchExistsInDb(pId, batchNo) == false) {

            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }

            sBatchNo.clear();
            sAvailQty.setText("");
            sQty.clear();
            sPrice.clear();
            sPurPrice.setText("");
            sTotal.setText("");
            sComment.setText("");

        } else {

            //GET STOCK FOR BATCH WISE PRODUCT
            try {
                //GET BATCH WISE STOCK
                ResultSet rs_stock;
                try (java.sql.Connection con = this.dbCon.getConnection()) {
                    // The product id is placed into the SQL text while the batch goes in as a
                    // parameter. Rows with a blank batch are excluded. SUM yields one row; with no
                    // matching stock it is NULL, getDouble reads 0, and the zero-quantity alert
                    // path follows.
                    PreparedStatement ps_stock = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + pId + "' AND batch_no != '' AND batch_no = ?");
                    ps_stock.setString(1, batchNo);
                    rs_stock = ps_stock.executeQuery();
                    while (rs_stock.next()) {
                        // Stock must be strictly positive; zero or a negative net sum clears the
                        // row and shows the zero_qty_available alert instead.
                        if (rs_stock.getDouble("qty") > 0.0) {
                            sAvailQty.setText(formatter.getQtyVal(rs_stock.getDouble("qty")).toPlainString());
                            try {
                                try (java.sql.Connection con2 = this.dbCon.getConnection()) {
                                    // Prices come from the price-list row for this product and
                                    // batch, and only the first matching row is used.
                                    PreparedStatement ps_price = con2.prepareStatement("SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + pId + "' AND batch_no = ?");
                                    ps_price.setString(1, batchNo);
                                    ResultSet rs_price = ps_price.executeQuery();
                                    if (rs_price.next()) {
                                        sPurPrice.setText(formatter.getAmtVal(rs_price.getDouble("purchase_price")).toPlainString());
                                        sComment.setText(rs_price.getString("comment"));
                                        // When the selected invoice type is the translated retail
                                        // label, the sales price is used; any other selection
                                        // takes the wholesale price.
                                        if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                            sPrice.setText(formatter.getAmtVal(rs_price.getDouble("sales_price")).toPlainString());
                                        } else {
                                            sPrice.setText(formatter.getAmtVal(rs_price.getDouble("whole_sale_price")).toPlainString());
                                        }
                                    } else {
                                        // With no price-list row for the batch, the price falls
                                        // back to the newest incoming stock row (Opening Stock,
                                        // Purchase or Stock In, latest Date then highest ID). That
                                        // row's joined sales price is used whatever the invoice
                                        // type is, and the purchase price and comment are left
                                        // unset here.
                                        try {
                                            try (java.sql.Connection con3 = this.dbCon.getConnection()) {
                                                ResultSet rs_last_price = this.dbCon.csExecuteQuery(con3, "SELECT pl.sales_price FROM tbl_stock AS s"
                                                        + " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + pId + "'"
                                                        + " AND STOCK_TYPE IN ('Opening Stock','Purchase','Stock In') ORDER BY Date DESC, ID DESC LIMIT 1");
                                                if (rs_last_price.next()) {
                                                    sPrice.setText(formatter.getAmtVal(rs_last_price.getDouble("sales_price")).toPlainString());
                                                }
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            //START OF PUR PRICE WITH BATCH NO...
                            try {
                                try (java.sql.Connection con4 = this.dbCon.getConnection()) {
                                    // The purchase price is the quantity-weighted average over
                                    // this batch's stock rows, leaving out the Invoice, Invoice
                                    // Return, Stock Out and Purchase Return types. Example: 10
                                    // units at 5 and 30 at 7 give (50 + 210) / 40 = 6.5. The CASE
                                    // returns 0 when the quantity sum is not positive, which
                                    // avoids dividing by zero.
                                    PreparedStatement ps_pur_price = con4.prepareStatement(
                                            "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + pId
                                            + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return') AND batch_no = ?");
                                    ps_pur_price.setString(1, batchNo);
                                    ResultSet rs_pur_price = ps_pur_price.executeQuery();
                                    if (rs_pur_price.next()) {
                                        // Runs after the price-list step, so this average
                                        // overwrites the purchase price set from tbl_price_list.
                                        sPurPrice.setText(formatter.getAmtVal(rs_pur_price.getDouble("pur_price")).toPlainString());
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            //END OF PUR PRICE WITH BATCH NO...
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));

                            sBatchNo.clear();
                            sAvailQty.setText("");
                            sQty.clear();
                            sPrice.clear();
                            sPurPrice.setText("");
                            sTotal.setText("");
                            sComment.setText("");
                        }
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * *************************************************************** FOOTER
     * ACTION SECTION START HERE
     * *****************************************************************************
     */
    /**
     * OTHER VARIABLE ACTION.
     */
    private void otherVariableAction() {
        // The autofill setup runs first. The date picker is configured before today's date is set,
        // so that value goes through the configured picker.
        customerRecord();
        bankAutoFill();
        salesmanAutoFill();
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(date);
        sql.configDatePicker(date);
        date.setValue(LocalDate.now());

        productAndBarcodeAutofill();
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        // The bank details box is toggled by comparing the selection with the translated cash and
        // bank labels.
        cboInvoiceOn.setOnAction(event -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hbxbankdetails.setVisible(false);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hbxbankdetails.setVisible(true);
            }
        });

        //DISABLE EDITTING...
        txtAfterCharges.setEditable(false);
        txtTotalAmount.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);

        //SET FOCUS TRAVERSAL...
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);

        //SET FLOATING POINT VALIDATION
        InputRestrict input = new InputRestrict();
        // Only the fields the user types amounts into get floating-point input validation.
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtDiscountInPercentage);

        //START OF DISCOUNT...
        txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$35(rv, formatter, observable, oldValue, newValue));

        //END OF DISCOUNT...
        //START OF TOTAL BELANCE...
        txtAfterCharges.textProperty().addListener((observable) -> {
            // A percentage discount of zero picks the flat-discount formula. Otherwise the flat
            // discount is ignored and the percentage is taken off the after-charges amount.
            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                // Formula = ((total + charges - discount) + (((total + charges - discount) * tax) / 100)
                double discount_in_percentage = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double tax = ((discount_in_percentage * rv.getValuDouble(txtTax)) / 100);
                txtPayable.setText(formatter.getAmtVal(discount_in_percentage + tax).toPlainString());
            } else {
                // Formula = (afterCharges - discount_in_percentage) + (((afterCharges - discount_in_percentage) * tax) / 100)
                double discount_in_percentage = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100;
                double discounted_amount = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double tax = ((discounted_amount * rv.getValuDouble(txtTax)) / 100);
                txtPayable.setText(formatter.getAmtVal(discounted_amount + tax).toPlainString());
            }
        });

        // Paid-amount edits are handed to a helper together with the shared formatter and
        // ReturnValue.
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$37(formatter, rv, observable, oldValue, newValue));

        // TOTAL PAYABLE & PAID AMOUNT ACTION.
        txtPayable.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$38(formatter, rv, observable, oldValue, newValue));
        //END OF TOTAl BALANCE...

        // DISCOUNT IN PERCENTAGE ACTION.
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$39(rv, formatter, observable, oldValue, newValue));

        // TAX ACTION.
        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$40(rv, formatter, observable, oldValue, newValue));

        // The button's action event is passed straight to its handler.
        btnAddCustomer.setOnAction((ActionEvent t) -> {
            _lambda$otherVariableAction$42(t);
        });

        // Every row is re-priced for the new invoice type using the same two-step lookup as
        // calcBatchWiseProduct. First the price list is checked by product and the row's batch
        // text, then the newest incoming stock row. An empty table skips the loop, and each row
        // opens its own connection.
        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue) -> {
            //RE-PRICE TABLE ROWS FOR THE SELECTED INVOICE TYPE
            if (tblInvoice.getItems().isEmpty() == false) {
                // This is the table's own item list, reached through the selection model, so rows
                // are edited in place.
                ObservableList<MemorizedInvoiceModel> TableItems = tblInvoice.getSelectionModel().getTableView().getItems();

                // The row count is read once, before the loop starts.
                int i = 0, s = TableItems.size();
                while (i < s) {
                    final MemorizedInvoiceModel m_model = TableItems.get(i);
                    try {
                        try (java.sql.Connection con = this.dbCon.getConnection()) {
                            PreparedStatement ps_stock = con.prepareStatement("SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + m_model.getProductId() + "' AND batch_no = ?");
                            ps_stock.setString(1, m_model.getClmBatchNo().getText());
                            ResultSet rs_stock = ps_stock.executeQuery();
                            if (rs_stock.next()) {
                                // Retail selection takes sales_price and anything else takes
                                // whole_sale_price, the same rule applied in the fallback below.
                                if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                    m_model.getClmPrice().setText(formatter.getAmtVal(rs_stock.getDouble("sales_price")).toPlainString());
                                } else {
                                    m_model.getClmPrice().setText(formatter.getAmtVal(rs_stock.getDouble("whole_sale_price")).toPlainString());
                                }
                            } else {
                                try {
                                    try (java.sql.Connection con2 = this.dbCon.getConnection()) {
                                        // Unlike the batch fallback in calcBatchWiseProduct, this
                                        // query also reads the wholesale price, so both invoice
                                        // types can be served.
                                        rs_stock = this.dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s"
                                                + " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + m_model.getProductId() + "'"
                                                + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                        if (rs_stock.next()) {
                                            if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                                m_model.getClmPrice().setText(formatter.getAmtVal(rs_stock.getDouble("sales_price")).toPlainString());
                                            } else {
                                                m_model.getClmPrice().setText(formatter.getAmtVal(rs_stock.getDouble("whole_sale_price")).toPlainString());
                                            }
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    i++;
                }
            }
        });
    }

    /**
     * Check the product available in stock or not.
     */
    private void checkProductAvailQty() {
        // KEEP ONLY THE LAST PART AFTER THE SEPARATOR CHARACTER.
        String NewStr = txtBarcode.getText();
        // Setting the text for each split piece leaves only the last piece in the field. Text
        // without the separator is left unchanged.
        String[] splitStr = NewStr.split("\u02d1");
        for (String sp2 : splitStr) {
            txtBarcode.setText(sp2);
        }
        //END OF REMOVE CHARACTER...

        if (productExists() == true) {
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

        // Deferred with runLater so that it runs after the row added above is in place. It selects
        // the last row and focuses its quantity cell when that product is batch-wise. It also runs
        // when nothing was added, which selects whatever row is last.
        Platform.runLater(()
                -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<MemorizedInvoiceModel> selectedModels = tblInvoice.getSelectionModel().getSelectedItems();
            for (MemorizedInvoiceModel ptr : selectedModels) {
                if (productIsBatchwise(ptr.getProductId()) == true) {
                    ptr.getClmQty().requestFocus();
                }
            }
        }
        );

    }

    /**
     * Check the product exists or not using barcode item.
     *
     * @return true if a product with the barcode exists
     */
    private boolean productExists() {
        SQL sql = new SQL(model);
        // Only whether a row exists matters, so nothing is selected. The barcode must equal the
        // field text exactly.
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try {
            try (java.sql.Connection con = this.dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(qry);
                ps.setString(1, txtBarcode.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            // A database error is logged and falls through to false, so it is reported to the user
            // as a missing product.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Check the product quantity available in stock or not using barcode item.
     *
     * @return available quantity of the product
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(model);
        double available_qty = 0;
        // Sums quantity over all stock rows of products with this barcode, across every batch and
        // stock type.
        String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode = ?";
        try {
            try (java.sql.Connection con = this.dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(qry);
                ps.setString(1, txtBarcode.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // A NULL sum (no stock rows) reads as 0, as does an SQL error, and both count
                    // as no quantity available to the caller.
                    available_qty = rs.getDouble("qty");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return available_qty;
    }
}
