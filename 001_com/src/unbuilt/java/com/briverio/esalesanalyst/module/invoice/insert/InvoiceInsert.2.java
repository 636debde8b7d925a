/*
 * Loads data into an invoice screen. It gives the customer name field an auto-complete list of
 * customers with their ledger balance, and turns invoice detail rows from the database into table
 * rows of editable fields and labels. customerAutoFill builds the customer list once and hands it
 * to SQL.setAutoList1, with a callback that sets the paid amount and loads that customer's
 * discount. textFieldInsideTableInvoice reads the caller's ResultSet at its current position and
 * looks up product, stock and purchase-price data. It appends one row to tblInvoice, attaches
 * listeners, recomputes the screen totals and, for batch-wise products, adds a batch auto-complete
 * list. Both methods share dbCon, model and the screen's text fields, and every query opens its
 * own connection in try-with-resources, so the connection is closed when its block ends.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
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

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class InvoiceInsert {

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    private TableView<InvoiceModel> tblInvoice;

    private TableColumn clmNo;

    private TableColumn clmItemName;

    private TableColumn clmBatchNo;

    private TableColumn clmQuantity;

    private TableColumn clmQuantityAvailable;

    private TableColumn clmPurchasePrice;

    private TableColumn clmPrice;

    private TableColumn clmTax;

    private TableColumn clmTotal;

    private TableColumn clmLocation;

    private TableColumn clmComment;

    private TableColumn clmSelectRecord;

    private JFXTextField txtTotalAmount;

    private JFXTextField txtAfterCharges;

    private JFXTextField txtCharges;

    private JFXTextField txtTax;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtPaidAmount;

    private JFXTextField txtPayable;

    /**
     * Invoice id used to find the saved detail row again when the user re-selects a row's original
     * batch number.
     */
    public int editInvoiceId;

    /**
     * Declared final, so each constructor must assign it. It is the popup passed to setAutoList1
     * for the customer name field.
     */
    private final JFXAutoCompletePopup customerAutoList;

    private Model model;
    /**
     * Source of connections. Each query in this class opens a new java.sql.Connection and closes
     * it at the end of its try block.
     */
    private Connection dbCon;

    /**
     * For Auto fill in customer named field
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            //Customer auto list
            ArrayList<HBox> list = new ArrayList<>();
            // The LEFT JOIN keeps customers with no ledger entries. Their SUM is SQL NULL, which
            // getDouble reads as 0, so they show a zero balance. Grouping by name merges customers
            // that share a name into one entry with their combined balance.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c "
                    + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                // Letting the name label grow to fill the row pushes the balance label to the
                // right edge of each entry.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // As the comment inside notes, the first lambda handles a selection from the list. The
            // second lambda is empty.
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                ReturnValue rv = new ReturnValue();
                // With no customer name, the paid amount becomes the full payable amount, so a
                // payable of 1200 gives a paid amount of 1200. With a name, the paid amount is
                // cleared.
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
                } else {
                    txtPaidAmount.clear();
                }
                //Discount fetch after auto list selection
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // The customer is found by name. If no row matches, the discount field keeps
                    // its previous value. If several customers share the name, only the first row
                    // returned is used.
                    PreparedStatement ps = con1.prepareStatement("SELECT discount FROM tbl_customer WHERE name = ?");
                    ps.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps.executeQuery();
                    if (rs1.next()) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                    }
                } catch (SQLException sqlEx) {
                    // A failure here is only logged, and the paid-amount change made above stays
                    // in place.
                    Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, sqlEx);
                }
            }, () -> {
            });
        } catch (SQLException sqlEx) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
        }
    }

    /**
     * Put textfields into table invoice
     *
     * @param rs invoice detail row to show in the table
     */
    private void textFieldInsideTableInvoice(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // Holders let the lambdas below read values set in this method. quantity keeps the saved
        // quantity and batchNo the saved batch number of this detail row.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();

        try (java.sql.Connection con = dbCon.getConnection()) {
            JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
            int productId = rs.getInt("product_id");
            final int finalProductId = productId;
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            Label lblAvailable = new Label();
            Label lblPurPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            Label lblTotal = new Label();
            Label lblLocation = new Label();
            Label lblComment = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // If the product id has no row, the barcode, location and item name labels stay empty.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, location FROM tbl_product WHERE id = " + productId);
            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
            }
            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            lblComment.setText(rs.getString("comment"));
            // The saved quantity goes into the InvoiceModel and the quantity listener, and the
            // saved batch number is later compared with the user's batch selection.
            quantity.set(rs.getDouble("qty"));
            batchNo.set(rs.getString("batch_no"));
            // Disabling the batch field for non-batch products also acts as the flag tested below
            // to choose how available stock and purchase price are computed.
            if (!productIsBatchwise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                //Qty Calculation Starts for specific product
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    if (productIsBatchwise(productId)) {
                        // Sums stock for this product and the saved batch only. An aggregate
                        // without GROUP BY returns one row, so the label is always set, and a sum
                        // of zero, a negative sum or NULL shows "0".
                        PreparedStatement ps3 = con1.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = ?");
                        ps3.setString(1, batchNo.get());
                        ResultSet rs3 = ps3.executeQuery();
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                            } else {
                                lblAvailable.setText("0");
                            }
                        }
                    }
                } catch (SQLException sqlEx) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
                }
                //Qty Calculation Ends for specific product
            }
            // For non-batch products, available stock is the sum over all batches, for example
            // rows of +10 and -4 give 6. It is shown only when positive, otherwise the label stays
            // empty.
            if (txtBatchNo.isDisable()) {
                try {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                            }
                        }
                    }
                    try (java.sql.Connection con11 = dbCon.getConnection()) {
                        // Weighted average purchase price over stock rows, leaving out the
                        // outgoing stock types listed. For example, 10 units at 5 and 30 at 7 give
                        // (50 + 210) / 40 = 6.5. A total quantity of zero or less gives 0.
                        ResultSet rs5 = dbCon.csExecuteQuery(con11, "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                        if (rs5.next()) {
                            lblPurPrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                        }
                    }
                } catch (SQLException sqlEx) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
                }
            } else {
                //constant purchase price
                lblPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            }
            // Takes the table's own item list, appends the new row and sets the same list back on
            // the table.
            ObservableList<InvoiceModel> invoiceItems = tblInvoice.getSelectionModel().getTableView().getItems();
            invoiceItems.add(new InvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable, quantity.get(), lblPurPrice, txtPrice, txtTax, lblTotal, lblLocation, lblComment, btnDelete));
            tblInvoice.setItems(invoiceItems);

            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax);
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            // The total, quantity, price and tax listeners are all registered before the saved
            // price and tax are written further down, so those writes reach the listeners.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$3(
                    retVal, formatter, observable, oldValue, newValue));
            // Quantity Availability check
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$4(
                    retVal,
                    lblAvailable,
                    txtQuantity,
                    quantity,
                    formatter,
                    txtPrice,
                    txtTax,
                    lblTotal,
                    productId,
                    txtBatchNo,
                    observable,
                    oldValue,
                    newValue
            ));

            // Running total and total after charges over all rows
            double TotalAmount = 0;
            // Rebuilds the total and total-after-charges fields from every row's total label,
            // writing them on each pass so the last pass leaves the final sums. For example,
            // totals of 100 and 50 with charges of 10 give 150 and 160. The new row's total label
            // has not been filled yet at this point.
            ObservableList<InvoiceModel> allItems = tblInvoice.getSelectionModel().getTableView().getItems();
            for (InvoiceModel item : allItems) {
                TotalAmount += retVal.getValuDouble(item.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
            }
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$5(
                    retVal, txtQuantity, txtPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));
            txtQuantity.setOnKeyPressed((event) -> _lambda$textFieldInsideTableInvoice$6(event));
            //Calculation in tax
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$7(
                    retVal, txtTax, txtQuantity, txtPrice, lblTotal, formatter, observable, oldValue, newValue));
            //On editing screen row clicked.. price put manually
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            //On editing screen row clicked.. tax put manually
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            txtTax.setOnKeyPressed((event) -> _lambda$textFieldInsideTableInvoice$8(btnDelete, event));
            // txtCharges is one field shared by the whole screen, so every row built adds its own
            // listener to it.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$9(
                    formatter, retVal, observable, oldValue, newValue));
            btnDelete.setOnMouseClicked((event) -> _lambda$textFieldInsideTableInvoice$10(retVal, formatter, event));
            TableViewSerialNo views = new TableViewSerialNo();
            // PropertyValueFactory finds each value through a property or getter on InvoiceModel
            // named after the given string, for example getClmProduct for "clmProduct". A renamed
            // InvoiceModel member leaves its column blank.
            clmNo.setCellFactory(views.new LineNumbersCellFactory());
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            //Product batch wise?
            if (productIsBatchwise(productId)) { // product batchwise
                //Batch auto list
                ArrayList<HBox> list = new ArrayList<>();
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Offers only batches with a non-empty number and positive summed stock, each
                    // shown with its quantity.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), "
                            + "SUM(quantity) as qty FROM tbl_stock as s "
                            + "WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs2.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs2.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs2.getDouble("qty")).toPlainString() + "]");
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);

                    }
                } catch (SQLException sqlEx) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
                }
                // When the saved batch has no stock left, it is still added with "[Qty 0]" so the
                // row's own batch can be picked again.
                if (retVal.getValuDouble(lblAvailable.getText()) == 0.0) {
                    //No stock issue. As No batchno available for the product
                    HBox hbx = new HBox();
                    Label lblBatchNo = new Label(txtBatchNo.getText());
                    Label lblQty = new Label("[Qty 0]");
                    lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                    HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                    hbx.getChildren().addAll(lblBatchNo, lblQty);
                    list.add(hbx);
                }
                // On selection, the field keeps only the text before the first separator
                // character. If that character is absent, the whole text is kept.
                sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                    String text = txtBatchNo.getText();
                    String[] textParts = text.split("\u02d1");

                    txtBatchNo.setText(textParts[0]);
                    batchNoAutoList.hide();
                    if (!txtBatchNo.getText().isEmpty()) {
                        //Check batch no available in stock
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            // Picking the row's original batch restores price and tax from the
                            // saved detail row of editInvoiceId and recomputes available stock for
                            // that batch. Any other batch is handed to calcBatchWiseProduct with
                            // the row's controls.
                            if (txtBatchNo.getText().equals(batchNo.get())) {
                                PreparedStatement ps31 = con1.prepareStatement("SELECT batch_no, qty, price, tax FROM tbl_invoice_detail WHERE invoice_id = '" + editInvoiceId + "' AND product_id = '" + productId + "' AND batch_no = ?");
                                ps31.setString(1, batchNo.get());
                                ResultSet rs31 = ps31.executeQuery();
                                while (rs31.next()) {
                                    // If several detail rows match, the values of the last one
                                    // read stay in the fields.
                                    txtBatchNo.setText(rs31.getString("batch_no"));
                                    txtPrice.setText(formatter.getAmtVal(rs31.getDouble("price")).toPlainString());
                                    if (rs31.getString("tax") != null) {
                                        txtTax.setText(formatter.getAmtVal(rs31.getDouble("tax")).toPlainString());
                                    }
                                }
                                //Qty Calculation Starts for specific product
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    PreparedStatement ps4 = con2.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = ?");
                                    ps4.setString(1, batchNo.get());
                                    ResultSet rs4 = ps4.executeQuery();
                                    while (rs4.next()) {
                                        if (rs4.getDouble("qty") > 0) {
                                            lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty")).toPlainString());
                                        } else {
                                            lblAvailable.setText("0");
                                        }
                                    }
                                } catch (SQLException sqlEx) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
                                }
                                //Qty Calculation Ends for specific product

                            } else {
                                calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblPurPrice, lblComment);
                            }
                        } catch (SQLException sqlEx) {
                            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, sqlEx);
                        }
                    } else {
                        // An empty batch number clears the dependent fields of the row so that no
                        // values from the previous batch remain.
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblPurPrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");
                    }
                });
            }

            btnDelete.setOnKeyPressed((event) -> _lambda$textFieldInsideTableInvoice$12(event));
        } catch (SQLException sqlEx) {
            // This catch only logs. A failure after the row was added to the table leaves that row
            // in place with only part of its setup done.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, sqlEx);
        }
    }

}
