/*
 * Builds one line of an item-wise return from a barcode: it queries the product, stock and
 * price-list tables through the shared dbCon, fills a set of per-row labels and text fields, and
 * adds them as an ItemWiseReturnModel row to the shared table. Listeners on each row's quantity,
 * price, tax and discount fields, on the screen's charges field and on the row total hand off to
 * the _lambda$ handler methods, so totals follow later edits. Batch-wise products get an
 * autocomplete list of their batches with summed stock. Other products get a disabled batch field
 * and a stock check on their total quantity. The screen fields, hTrans, alerts and dbCon are used
 * without null checks, so they must be set before a barcode is processed.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;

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
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Holds the screen controls and helpers that textFieldInsideTable reads and writes; every row it
 * adds keeps live references to its own controls.
 */
public class ItemWiseReturnInsert {
    //<editor-fold defaultstate="collapsed" desc="Variables">
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtBarcode;
    /**
     * Each row model holds the actual Label and TextField objects shown in its cells, so typing in
     * a cell changes the model row directly.
     */
    private TableView<ItemWiseReturnModel > tblInvoice;
    /**
     * Bound by property name through PropertyValueFactory, except clmNo, which gets a
     * serial-number cell factory instead of a value.
     */
    private TableColumn clmNo,clmItemName,clmBatchNo, clmQuantity,clmQuantityAvailable, clmPurchasePrice, clmPrice, clmTax, clmDiscount,
            clmTotal,clmLocation, clmComment,clmSelectRecord;
    /**
     * txtTotalAmount receives the sum of the row totals, and txtAfterCharges receives that sum
     * plus the value in txtCharges.
     */
    private JFXTextField 
                        txtTotalAmount,
                        txtCharges,
                        txtAfterCharges,
                        txtDiscount,
                        txtDiscountInPercentage,
                        txtTax,
                        txtPaidAmount; 
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Every query below opens its own connection in try-with-resources, so each one is closed when
     * its block ends, even on an exception.
     */
    private Connection dbCon;
    //</editor-fold>

    // Adds a scanned or typed item to the return table: looks up the product, fills in batch,
    // quantity, price and stock figures, wires up the input listeners and updates the totals.
    // If the item is already in the table, its quantity is raised by one instead.
    private void textFieldInsideTable(String barcode) {
        // These helpers are created per call and captured by the row listeners, so every row keeps
        // its own formatter and ReturnValue instances.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        

        // The else branch does not build a new row; it only raises the quantity of existing rows
        // whose barcode matches.
        if (!productWithoutBatchExists()) {

            // Created for every row but filled and attached only when the product is batch-wise.
            JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();

            //Declare Product variables
            int productId = 0;
            Label
                lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            TextField 
                    txtBatchNo = new TextField();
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
            // One delete icon per row; its click is handled by _lambda$textFieldInsideTable$24
            // with this call's formatter and retVal.
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            
            try {

                try (java.sql.Connection Connection = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(Connection,
                            "SELECT id, p_name,tax, location FROM tbl_product WHERE barcode = " + sql.getPString(barcode)
                    );
                    // Only the first matching product row is read.
                    if (rs.next()) {

                        productId = rs.getInt("id");
                        lblItemName.setText(rs.getString("p_name"));
                        lblLocation.setText(rs.getString("location"));
                        // Checked against NULL because JDBC getDouble returns 0 for SQL NULL, so
                        // an untaxed product keeps an empty tax field instead of showing 0.
                        if (rs.getString("tax") != null) {
                            txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //<editor-fold defaultstate="collapsed" desc="Fetch batch number">
            if (!productIsBatchwise(productId)) {
                // A disabled batch field is the marker that the later steps test to take the
                // non-batch path.
                txtBatchNo.setDisable(true);
            } else {
                //Fetch batch number
                if (!productExistsInTable()) {
                    try {

                        try (java.sql.Connection Connection = dbCon.getConnection()) {
                            // Stock is grouped per batch, and only the first group the database
                            // returns is pre-filled into the batch field.
                            ResultSet rs = dbCon.csExecuteQuery(Connection,
                                    "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY BATCH_NO"
                            );
                            if (rs.next()) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                // The row's controls are passed in, so the figures for the
                                // pre-filled batch are written straight into this row.
                                calcBatchWiseProduct(
                                        productId,
                                        lblItemName,
                                        txtBatchNo,
                                        lblAvailable,
                                        txtQuantity,
                                        txtPrice,
                                        txtTax,
                                        lblTotal,
                                        lblAvgPurchasePrice,
                                        lblComment
                                );
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="Non batch item quantity check">
            if (txtBatchNo.isDisable() == true) {
                // For a non-batch product, stock is summed over all rows, and SUM yields exactly
                // one row, so the loop body runs once. With no stock rows at all, SUM is NULL,
                // getDouble gives 0, and the zero-stock alert is shown.
                try {

                    try (java.sql.Connection Connection = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(Connection,
                                "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'"
                        );
                        while (rs.next()) {

                            // Zero and negative stock both count as unavailable. The fields are
                            // cleared, but the row is still added to the table below.
                            if (rs.getDouble("qty") <= 0) {
                                alerts.showErrorAlert(
                                        hTrans.trans("a_title_error"),
                                        hTrans.trans("zero_qty_available")
                                );
                                txtBatchNo.clear();
                                lblAvailable.setText("");
                                txtQuantity.clear();
                                txtPrice.clear();
                                lblAvgPurchasePrice.setText("");
                                lblTotal.setText("");
                                lblComment.setText("");
                            } else {

                                // Filled only when stock is positive. The quantity later defaults
                                // to 1 only when this label is non-empty.
                                lblAvailable.setText(formatter.getQtyVal((rs.getDouble("qty"))).toPlainString());
                                //Fetch price and comments
                                try {

                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs2 = dbCon.csExecuteQuery(con1,
                                                "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list AS p WHERE p_id = '" + productId + "'"
                                        );
                                        if (rs2.next()) {
                                            lblComment.setText(rs2.getString("comment"));
                                            // Retail invoices use sales_price and every other
                                            // invoice type uses whole_sale_price.
                                            if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem())) {
                                                txtPrice.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                                            } else {
                                                txtPrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                                            }

                                        }
                                    }

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                //Fetch average purchase price
                                try {

                                    try (java.sql.Connection con2 = dbCon.getConnection()) {
                                        // Weighted average over incoming stock only, because
                                        // outgoing and return types are excluded. For example, 2
                                        // units at 10 and 3 units at 20 give (20 + 60) / 5 = 16.
                                        // The CASE returns 0 when the quantity sum is not
                                        // positive, so there is no division by zero.
                                        ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                                "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId
                                                + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')"
                                        );
                                        if (rs3.next()) {

                                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            //</editor-fold>

            // Get purchase price
            try {

                try (java.sql.Connection conPurchase = dbCon.getConnection()) {
                    // Looks up the price-list entry for this product and the current batch text,
                    // which is empty for a non-batch product and may be empty after a zero-stock
                    // clear.
                    ResultSet rsPurchase = dbCon.csExecuteQuery(conPurchase,
                            "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + ""
                    );
                    if (rsPurchase.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rsPurchase.getDouble("purchase_price")).toPlainString());
                    }
                    else {
                        // Second query: Only execute if rsPurchase is empty
                        try (java.sql.Connection conStock = dbCon.getConnection()) {
                            // The fallback takes the most recent non-null purchase price from
                            // incoming stock types, newest by Date and then by ID.
                            ResultSet rsStock = dbCon.csExecuteQuery(conPurchase,
                                    "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1"
                            );
                            if (rsStock.next()) {
                                lblPurchasePrice.setText(formatter.getAmtVal(rsStock.getDouble("pur_price")).toPlainString());
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //<editor-fold defaultstate="collapsed" desc="Enter Button Barcode">
            fn.swichFocues(
                    txtBarcode,
                    null,
                    txtQuantity,
                    txtBatchNo,
                    txtPrice,
                    txtQuantity,
                    txtTax,
                    txtDiscount
            );
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Add Model Item & cal product amount where qty textfiled change">
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(
                    productId,
                    lblBarcode,
                    lblItemName,
                    txtBatchNo,
                    txtQuantity,
                    lblAvailable,
                    retVal.getValuDouble(lblAvailable.getText()),
                    lblAvgPurchasePrice,
                    lblPurchasePrice,
                    txtPrice,
                    txtTax,
                    txtDiscount,
                    lblTotal,
                    lblLocation,
                    lblComment,
                    btnDelete
            )
            );
            tblInvoice.setItems(sel);
            InputRestrict input = new InputRestrict();
            // Restricts the four editable row fields to floating-point input before any listener
            // reacts to them.
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);

            // An effectively final copy of productId, needed because the batch autocomplete
            // callback below captures it.
            int productIdFinal = productId;
            // Recomputes this row's total through _lambda$textFieldInsideTable$16 each time the
            // quantity text changes.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$16(retVal, txtQuantity, txtPrice, txtTax, txtDiscount, lblTotal, formatter,
                            observable, oldValue, newValue)
            );
            // Set after the listener is attached, so the default quantity of 1 immediately
            // triggers the row total calculation. A row without an available-stock figure is left
            // with an empty quantity.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            txtQuantity.setOnKeyPressed((event) -> _lambda$textFieldInsideTable$17(event));
            // Re-sums every row total. The text fields are rewritten on each pass, so the last
            // pass leaves the full sum. For example, row totals 50 and 30 with charges 5 give 80
            // and 85. An empty table leaves both fields unchanged.
            double TotalAmount = 0;
            ObservableList<ItemWiseReturnModel> modelRows;
            modelRows = tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : modelRows) {
                TotalAmount += retVal.getValuDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(
                        formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString()
                );
            }
            // Price, tax and discount changes each recompute this row's total through their own
            // handlers with the same row controls.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$18(retVal, txtQuantity, txtPrice, txtTax, txtDiscount, lblTotal, formatter,
                            observable, oldValue, newValue)
            );
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$19(retVal, txtTax, txtQuantity, txtPrice, txtDiscount, lblTotal, formatter,
                            observable, oldValue, newValue)
            );
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$20(retVal, txtDiscount, txtQuantity, txtPrice, txtTax, lblTotal, formatter,
                            observable, oldValue, newValue)
            );
            // Applies to this row's local txtDiscount, not to the screen field of the same name
            // handled at the end of the method.
            txtDiscount.setOnKeyPressed(event -> _lambda$textFieldInsideTable$21(btnDelete, event));
            // A new listener is added to the shared charges field for every row added, so one
            // charges edit runs one handler per row.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$22(formatter, retVal, observable, oldValue, newValue)
            );
            // Any change to this row's total, including one caused by the listeners above,
            // triggers _lambda$textFieldInsideTable$23 to update the screen totals.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> 
                    _lambda$textFieldInsideTable$23(retVal, formatter, observable, oldValue, newValue)
            );
            btnDelete.setOnMouseClicked(event -> _lambda$textFieldInsideTable$24(retVal, formatter, event));
            //</editor-fold>

            // Keep the last added row in view
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends ItemWiseReturnModel> c) -> {
                // JavaFX requires next() before a Change is read, although only the list size is
                // used here.
                c.next();
                int size = tblInvoice.getItems().size();
                if (size > 0) {
                    tblInvoice.scrollTo(size - 1);
                }
            });

            // Display row number in the invoice table
            TableViewSerialNo views = new TableViewSerialNo();
            // The cell factories are re-assigned on every call with the same property names, so
            // repeated calls give the same result.
            clmNo.setCellFactory(views.new LineNumbersCellFactory());
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmComment.setCellValueFactory(new PropertyValueFactory("clmComment"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));

            btnDelete.setOnKeyPressed((event) -> _lambda$textFieldInsideTable$26(event));

            if (productIsBatchwise(productId)) {
                // Builds one autocomplete entry per non-empty batch: a batch label that grows to
                // fill the width, followed by its summed stock as "[Qty n]".
                try (java.sql.Connection Connection = dbCon.getConnection()) {
                    int finalProductId = productId;
                    ArrayList<HBox> list = new ArrayList<>();
                    ResultSet rs = dbCon.csExecuteQuery(Connection,
                            "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no"
                    );
                    while (rs.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);
                    }
                    sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                        String text = txtBatchNo.getText();
                        String textParts[] = text.split("\u02d1");
                        txtBatchNo.setText(textParts[0]);
                        batchNoAutoList.hide();
                        // A chosen batch recalculates the row for that batch. An empty batch
                        // clears the row's figures but keeps the item name, tax and location.
                        if (!txtBatchNo.getText().isEmpty()) {
                            calcBatchWiseProduct(
                                    productIdFinal,
                                    lblItemName,
                                    txtBatchNo,
                                    lblAvailable,
                                    txtQuantity,
                                    txtPrice,
                                    txtTax,
                                    lblTotal,
                                    lblAvgPurchasePrice,
                                    lblComment
                            );

                        } else {
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtPrice.clear();
                            lblAvgPurchasePrice.setText("");
                            lblTotal.setText("");
                            lblComment.setText("");
                        }

                        // Refreshes the purchase price for the chosen batch, using the same
                        // price-list lookup and latest-incoming-stock fallback as when the row was
                        // first built.
                        try {
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con1,
                                        "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + ""
                                );
                                if (rs2.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                                } else {
                                    // Second query: Only execute if rs2 is empty
                                    try (java.sql.Connection con2 = dbCon.getConnection()) {
                                        ResultSet rs3 = dbCon.csExecuteQuery(con1,
                                                "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1"
                                        );
                                        if (rs3.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
                                        }
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            // Every row with the same barcode gets one more unit. The sum is a double, so a
            // quantity of 2 is rewritten in a form such as 3.0.
            int as = tblInvoice.getItems().size();
            for (int i = 0; i < as; i++) {
                ItemWiseReturnModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    model.getClmQty().setText(String.valueOf(
                            retVal.getValuDouble(model.getClmQty())
                            + retVal.getValuInt("1")
                    )
                    );
                }
            }

        }
        // These handlers are set on screen-level fields and are replaced on every call, on both
        // branches.
        txtCharges.setOnKeyPressed(event -> _lambda$textFieldInsideTable$28(event));

        txtDiscountInPercentage.setOnKeyPressed(event -> _lambda$textFieldInsideTable$29(event));

        // Outside the row block, txtDiscount refers to the screen's discount field, because the
        // row's local field of that name went out of scope.
        txtDiscount.setOnKeyPressed(event -> _lambda$textFieldInsideTable$30(event));
        txtPaidAmount.setOnKeyPressed((event) -> _lambda$textFieldInsideTable$31(event));
    }
}
