/*
 * Builds or updates an invoice table row for one scanned barcode. When productWithoutBatchExists
 * returns false, it reads the product, its stock, prices and batches from the database and fills a
 * fresh set of labels and text fields. It wraps those controls in an InvoiceModel, appends it to
 * tblInvoice, and registers listeners that recompute row and grand totals. Otherwise it adds one
 * to the quantity of each row whose barcode matches. Each row's controls are held by reference in
 * both the model and the listeners, so later edits show straight in the table and the summary
 * fields.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Holds the invoice screen's controls and helpers. None are assigned here, so each must be set
 * before textFieldInsideTable runs, or dereferencing it throws NullPointerException.
 */
public class InvoiceInsert {

    /**
     * Its selected item is compared with the translated "retail" text to choose between sales
     * price and whole-sale price for products that are not batch-wise.
     */
    public JFXComboBox cboInvoiceType;

    private JFXTextField txtBarcode;

    /**
     * Starts null. The row builder reads and appends to its item list, adds an item-list listener
     * and calls scrollTo on it.
     */
    private TableView<InvoiceModel> tblInvoice = null;

    /**
     * Except clmNo, which shows line numbers, each column is bound by property name to an
     * InvoiceModel getter when a new row is built.
     */
    private TableColumn clmNo, clmItemName, clmBatchNo, clmQuantity, clmQuantityAvailable, clmPurchasePrice, clmPrice, clmTax, clmDiscount, clmTotal, clmLocation, clmComment, clmSelectRecord;
    /**
     * Invoice summary fields. txtTotalAmount and txtAfterCharges are rewritten from the sum of
     * every row's total, and txtCharges is added to that sum.
     */
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax, txtPaidAmount;

    /**
     * Passed into the SQL and Func helpers created on each call.
     */
    private Model model;
    /**
     * Translates keys such as "retail" and the alert texts.
     */
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies a connection for each query, and each connection is closed by try-with-resources.
     */
    private Connection dbCon;


    /**
     * Runs once per scanned barcode. If it is called when no product matches, productId stays 0
     * and every later query runs with that id, so the row is added with empty name, stock and
     * prices.
     */
    private void textFieldInsideTable(String barcode) {
        SQL sql = new SQL(model);
        Formatter formater = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // add a new row, or for a matching barcode Qty+1
        if (!productWithoutBatchExists()) {
            // Used only for batch-wise products, where it becomes the batch-number suggestion list
            // near the end of the method.
            JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();

            // Reassigned from the query below, so it is not effectively final; copies are made
            // before it is captured in lambdas.
            int productId = 0;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtDiscount = new TextField();
            Label lblTotal = new Label();
            Label lblLocation = new Label();
            Label lblComment = new Label();
            // Row delete icon, stored in the model and given click and key handlers below.
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            // product code
            try {
                try (java.sql.Connection conn = dbCon.getConnection()) {
                    // Only the first matching product row is used; if none matches, the name,
                    // location and tax stay blank.
                    ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT id, p_name,tax, location FROM tbl_product WHERE barcode = " + sql.getPString(barcode));
                    if (rs.next()) {
                        productId = rs.getInt("id");
                        lblItemName.setText(rs.getString("p_name"));
                        lblLocation.setText(rs.getString("location"));

                        // getDouble returns 0 for SQL NULL, so the string check leaves the tax
                        // field empty instead of showing zero.
                        if (rs.getString("tax") != null) {
                            txtTax.setText(formater.getAmtVal(rs.getDouble("tax")).toPlainString());
                        }
                    }
                }
            } catch (SQLException ex) {
                // Errors are only logged, and building the row carries on with whatever was filled
                // so far.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // batch no code
            // if the product is not batch-wise, the field is disabled
            // else, if the product is not in the table yet, take the first batch with non-zero quantity.
            if (productIsBatchwise(productId) == false) {
                // The disabled state doubles as the marker for a non-batch product, which the
                // stock lookup below tests.
                txtBatchNo.setDisable(true);
            } else if (productExistsInTable() == false) {
                try {
                    try (java.sql.Connection conn = dbCon.getConnection()) {
                        // Totals quantity per batch and picks the first batch, in result order,
                        // whose rounded sum is above zero. With batch A summing 0 and batch B
                        // summing 5, B is chosen and calcBatchWiseProduct fills the rest of the
                        // row.
                        ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY BATCH_NO");
                        while (rs.next()) {
                            if (retVal.getValuDouble(formater.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblAvgPurchasePrice, lblComment);
                                break;
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Fetch/Calculate available quantity
            // get avrage purchase price from the database
            if (txtBatchNo.isDisable()) {
                try {
                    try (java.sql.Connection conn = dbCon.getConnection()) {
                        // SUM without GROUP BY yields one row. If the product has no stock rows
                        // the sum is NULL, getDouble returns 0, and control falls to the
                        // zero-quantity alert.
                        ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                        while (rs.next()) {
                            if (rs.getDouble("qty") > 0) {
                                lblAvailable.setText(formater.getQtyVal(rs.getDouble("qty")).toPlainString());

                                // Fetch Sales price from the database
                                try {
                                    try (java.sql.Connection conn1 = dbCon.getConnection()) {
                                        // Only the first price-list row for the product is read.
                                        // It gives the comment and, depending on the invoice type,
                                        // the retail or whole-sale selling price.
                                        ResultSet rs1 = dbCon.csExecuteQuery(conn1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list AS p WHERE p_id = '" + productId + "'");
                                        if (rs1.next()) {
                                            lblComment.setText(rs1.getString("comment"));
                                            // Objects.equals tolerates a null selection, which
                                            // then counts as not retail and picks the whole-sale
                                            // price.
                                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                                txtPrice.setText(formater.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                                            } else {
                                                txtPrice.setText(formater.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                                            }
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                // Calculate Average Purchase Price
                                try {
                                    try (java.sql.Connection conn2 = dbCon.getConnection()) {
                                        // Weighted average over incoming stock only, with outgoing
                                        // types excluded. For example, 10 units at 5 and 30 units
                                        // at 7 give (50 + 210) / 40 = 6.5. The CASE returns 0 when
                                        // the summed quantity is not positive, which avoids
                                        // dividing by zero.
                                        ResultSet avgPPrice = dbCon.csExecuteQuery(conn2, "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                                        if (avgPPrice.next()) {
                                            lblAvgPurchasePrice.setText(formater.getAmtVal(avgPPrice.getDouble("pur_price")).toPlainString());
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                            } else {
                                // With no positive stock the row fields are cleared. lblAvailable
                                // stays empty, so the quantity is not preset to 1 further down.
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                                txtBatchNo.clear();
                                lblAvailable.setText("");
                                txtQuantity.clear();
                                txtPrice.clear();
                                lblAvgPurchasePrice.setText("");
                                lblTotal.setText("");
                                lblComment.setText("");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }


            // get latest purchase rate for the current product batch
            // If not in the purchase price list table, it comes from the stock table (latest purchase of the product)
            try {
                try (java.sql.Connection conn4 = dbCon.getConnection()) {
                    // Latest purchase price for the product and the current batch-field text,
                    // taken from the price list first.
                    ResultSet rs = dbCon.csExecuteQuery(conn4, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                    if (rs.next()) {
                        lblPurchasePrice.setText(formater.getAmtVal(rs.getDouble("purchase_price")).toPlainString());
                    } else {
                        // get the older purchase rate from the stock table.
                        try (java.sql.Connection conn5 = dbCon.getConnection()) {
                            // Fallback: the most recent incoming stock entry with a purchase
                            // price, newest by date and then by id.
                            ResultSet rs2 = dbCon.csExecuteQuery(conn4, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                            if (rs2.next()) {
                                lblPurchasePrice.setText(formater.getAmtVal(rs2.getDouble("pur_price")).toPlainString());
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);

            // add data to the table
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            // The available quantity is passed both as the label and as a number parsed from its
            // text at this moment; later label changes do not update that number.
            sel.add(new InvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable, retVal.getValuDouble(lblAvailable.getText()), lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtDiscount, lblTotal, lblLocation, lblComment, btnDelete));
            // Re-sets the table to the same list it already holds, after the append.
            tblInvoice.setItems(sel);


            // Allow numbers in the textfields (qty, price, tax and discount).
            InputRestrict input = new InputRestrict();
            // Restricts the four editable row fields to floating-point input.
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);


            // Calculate Total
            final int productIdFinal = productId;
            // Registered before the quantity is preset to 1, so that setText fires this listener
            // and the row total is computed at once. The product id is passed as productIdFinal
            // because productId itself cannot be captured.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$16(productIdFinal, txtBatchNo, sql, retVal, txtQuantity, lblAvailable, formater, txtPrice, txtTax, txtDiscount, lblTotal, observable, oldValue, newValue));
            // Presets the quantity only when stock was found, so an out-of-stock row starts with
            // an empty quantity.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            txtQuantity.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$17(event));

            // Calculate Grand Total 
            double TotalAmount = 0;
            // Recomputes the grand total from every row's total. The fields are rewritten on each
            // pass, so the last pass leaves the full sum; rows of 10 and 25.5 give 35.5, plus
            // charges in txtAfterCharges. With no rows both fields are left untouched.
            ObservableList<InvoiceModel> allRows = tblInvoice.getSelectionModel().getTableView().getItems();
            // This loop variable shadows the model field inside the loop body.
            for (InvoiceModel model : allRows) {
                TotalAmount += retVal.getValuDouble(model.getClmTotal().getText()); // Sum up all amounts
                txtTotalAmount.setText(formater.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formater.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
            }

            // Price, tax and discount edits each recompute the row total, with the same controls
            // passed in as for the quantity listener.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$18(retVal, txtQuantity, txtPrice, txtTax, txtDiscount, lblTotal, formater, observable, oldValue, newValue));
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$19(retVal, txtTax, txtQuantity, txtPrice, txtDiscount, lblTotal, formater, observable, oldValue, newValue));
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$20(retVal, txtDiscount, txtQuantity, txtPrice, txtTax, lblTotal, formater, observable, oldValue, newValue));

            txtDiscount.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$21(btnDelete, event));

            // Calculate Charges
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$22(formater, retVal, observable, oldValue, newValue));

            // Row total changes trigger a further handler, so grand totals follow any edit to a
            // row.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$23(retVal, formater, observable, oldValue, newValue));

            // Remove rows
            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$textFieldInsideTable$24(retVal, formater, event));

            // keep the last row in view
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends InvoiceModel> c) -> {
                // A ListChangeListener must call next before the change can be inspected. After
                // any change to the items, the table scrolls to the last row, if there is one.
                c.next();
                int size = tblInvoice.getItems().size();
                if (size > 0) {
                    tblInvoice.scrollTo(size - 1);
                }
            });

            // serial numbers
            TableViewSerialNo views = new TableViewSerialNo();
            // Serial numbers come from a line-number cell factory. The factories that follow bind
            // each column to the InvoiceModel property of the given name, such as "clmProduct".
            clmNo.setCellFactory(views.new LineNumbersCellFactory());

            //              Table Header: Product
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));

            //              Table Header: Batch No
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));

            //              Table Header: Quantity
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));

            //              Table Header: Price
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));


            //              Table Header: Amount Total
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));

//			Table Header: Delete
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));

            //              Table Header: Latest Purchase Price
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));

            //              Table Header: Location
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));

            //              Table Header: Comment
            clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));

            //              Table Header: Quantity Available
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));

            //              Table Header: Tax
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));

            //              Table Header: Discount
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));

            // Key handling for the delete icon, so it can be used from the keyboard as well as by
            // mouse.
            btnDelete.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$26(event));

            // attach the batch number autocomplete to this row
            if (productIsBatchwise(productId) == true) {
                try {
                    try (java.sql.Connection conn6 = dbCon.getConnection()) {
                        int finalProductId = productId;
                        ArrayList<HBox> list = new ArrayList<>();
                        // Lists only non-empty batches whose total quantity is positive. Each one
                        // becomes a row of the suggestion list showing the batch and, for example,
                        // "[Qty 5]".
                        ResultSet rs = dbCon.csExecuteQuery(conn6, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                        while (rs.next()) {
                            HBox hbx = new HBox();
                            Label lblBatchNo = new Label(rs.getString("batch_no"));
                            Label lblQty = new Label("[Qty " + formater.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                            lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                            // The batch label is given unbounded max width and ALWAYS grow
                            // priority, so it fills the row and pushes the quantity label to the
                            // right edge.
                            hbx.setHgrow(lblBatchNo, Priority.ALWAYS);
                            hbx.getChildren().addAll(lblBatchNo, lblQty);
                            list.add(hbx);
                        }

                        // The callback runs when a suggestion is taken from the list. It uses
                        // finalProductId and productIdFinal, both copies of productId.
                        sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                            String text = txtBatchNo.getText();
                            // Keeps only the text before the first separator character, so the
                            // field holds just the batch number.
                            String[] textParts = text.split("ˑ");
                            txtBatchNo.setText(textParts[0]);

                            batchNoAutoList.hide();

                            // add batch details to the text field.
                            if (!txtBatchNo.getText().isEmpty()) {
                                // With a batch chosen, calcBatchWiseProduct refills availability,
                                // price, tax, total and comment. An empty field instead clears
                                // those row values.
                                calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblAvgPurchasePrice, lblComment);
                            } else {
                                lblAvailable.setText("");
                                txtQuantity.clear();
                                txtPrice.clear();
                                lblAvgPurchasePrice.setText("");
                                lblTotal.setText("");
                                lblComment.setText("");
                            }

                            // get purchase price for the product (current batch) 
                            try (java.sql.Connection conn7 = dbCon.getConnection()) {
                                // Re-reads the purchase price for the newly chosen batch, with the
                                // same stock-table fallback as when the row was built.
                                ResultSet rs1 = dbCon.csExecuteQuery(conn7, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                                if (rs1.next()) {
                                    lblPurchasePrice.setText(formater.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                                } else {
                                    // get the older purchase rate from the stock table.
                                    try (java.sql.Connection conn8 = dbCon.getConnection()) {
                                        ResultSet rs2 = dbCon.csExecuteQuery(conn7, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs2.next()) {
                                            lblPurchasePrice.setText(formater.getAmtVal(rs2.getDouble("pur_price")).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            // A row already exists for this product, so no new row is added; each row whose
            // barcode equals the scanned one is changed instead.
            int rowCount = tblInvoice.getItems().size();
            for (int i = 0; i < rowCount; i++) {
                InvoiceModel model = tblInvoice.getItems().get(i);
                String barCode = model.getClmBarCode().getText();
                if (barCode.equals(barcode)) {
                    // Adds one to the parsed quantity and writes it back as a double string, so
                    // "2" becomes "3.0". Setting the text fires that row's quantity listener,
                    // which recomputes its total.
                    model.getClmQty().setText(String.valueOf(retVal.getValuDouble(model.getClmQty()) + retVal.getValuInt("1")));
                }
            }
        }
        // Runs on both branches. setOnKeyPressed replaces any earlier handler, so each call leaves
        // exactly one key handler on each summary field.
        txtCharges.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$28(event));
        txtDiscountInPercentage.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$29(event));
        // this.txtDiscount is the invoice-level discount field, not the row's local txtDiscount.
        this.txtDiscount.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$30(event));
        txtPaidAmount.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$31(event));
    }
}
