/*
 * Turns one stored invoice line into an editable row of the invoice table. The caller passes a
 * ResultSet positioned on an invoice detail row. The method fills labels and text fields from that
 * row and from product, stock and price-list queries, then appends an InvoiceModel to tblInvoice
 * and attaches listeners that recompute the row and invoice totals. The same control objects are
 * held by the model and captured by the listener lambdas, so edits in a cell act on the row
 * directly. For batch-tracked products it also builds a batch-number autocomplete whose selection
 * either restores the edited invoice's stored values or loads figures for another batch;
 * SQLExceptions are logged, not rethrown.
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
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Holds the invoice screen's table, columns and summary fields; the method below fills them row by
 * row when an existing invoice is loaded for editing.
 */
public class InvoiceInsert {

    private JFXTextField txtBarcode;
    private TableView<InvoiceModel>  tblInvoice;
    private TableColumn clmNo, clmItemName, clmBatchNo, clmQuantity, clmQuantityAvailable, clmPurchasePrice,  clmPrice, clmTax, clmDiscount, clmTotal, clmLocation, clmComment, clmSelectRecord;
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtTax;
    
    /**
     * Id of the invoice being edited; the batch autocomplete uses it to re-read this invoice's own
     * detail line when the user picks the line's original batch again.
     */
    public int editInvoiceId;       
    private Model model;
    private Connection dbCon;
    
    /**
     * Precondition: rs must already be on a row that has the columns product_id, batch_no, qty,
     * comment, pur_price, price, tax and discount. The caller owns the cursor; this method only
     * reads the current row.
     */
    private void textFieldInsideTableInvoice(ResultSet rs) {
        SQL sql = new SQL(model);
       
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // The lambdas below need the line's original quantity and batch number, so both are kept
        // in effectively final holders. batchNo is later compared with the batch the user selects
        // to tell "same batch as stored" from "different batch".
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();
        // This connection serves only the product lookup; every later query opens and closes its
        // own connection.
        try (java.sql.Connection con = dbCon.getConnection();) {
            JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
            int productId = rs.getInt("product_id");
            final int finalProductId = productId;
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            final Label lblAvailable = new Label();
            final Label lblAvgPurchasePrice = new Label();
            final Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtDiscount = new TextField();
            Label lblTotal = new Label();
            Label lblLocation = new Label();
            Label lblComment = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // If no product matches, the barcode, location and name labels stay empty and the row
            // is still built.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, location FROM tbl_product WHERE id = " + productId);
            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
            }
            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            lblComment.setText(rs.getString("comment"));
            quantity.set(rs.getDouble("qty"));
            batchNo.set(rs.getString("batch_no"));
            if (!productIsBatchwise(productId)) {
                txtBatchNo.setDisable(true);
            } else {

                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    if (productIsBatchwise(productId)) {
                        // Available stock for this batch is the sum of all signed stock movements.
                        // SUM over no rows yields SQL NULL, which getDouble reads as 0, so the
                        // label shows "0" rather than staying blank.
                        PreparedStatement ps3 = con1.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s " 
                        + "WHERE product_id = '" + productId + "' AND batch_no = ?");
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
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                    
            }

            // Non-batch-wise products take their available quantity and average cost from all
            // stock of the product. Batch-wise products reuse the purchase price stored on the
            // invoice line instead.
            if (txtBatchNo.isDisable()) {
                try {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s " 
                        + "WHERE product_id = '" + productId + "'");
                        while (rs3.next()) {
                            // Unlike the batch-wise branch, a zero or negative total leaves
                            // lblAvailable empty here.
                            if (rs3.getDouble("qty") > 0) {
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                            }
                        }
                    }
                    try (java.sql.Connection con11 = dbCon.getConnection()) {
                        // The average cost is weighted by quantity and counts only stock rows
                        // whose type is not one of the four listed outgoing types. Example: 10
                        // units at 5 and 30 units at 7 give (50 + 210) / 40 = 6.5. The CASE
                        // returns 0 when the summed quantity is not positive, which avoids a
                        // division by zero.
                        ResultSet rs5 = dbCon.csExecuteQuery(con11,"SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = "+ productId +" And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                        if (rs5.next()) {
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            }
                  
                                    
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            // Purchase price comes first from the price list for this product and
                            // batch text. For a product that is not batch-wise, the batch text is
                            // whatever batch_no the invoice line stored.
                            PreparedStatement ps2 = con1.prepareStatement("SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = ?");
                            ps2.setString(1, txtBatchNo.getText());
                            ResultSet rs2 = ps2.executeQuery();
                            if (rs2.next()) {
                                lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                            }else{
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    // Fallback when the price list has no entry: the most recent
                                    // inbound stock row (opening stock, purchase or stock in) with
                                    // a purchase price, with newest date first and the highest id
                                    // breaking ties.
                                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                    if (rs5.next()) {
                                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                                    }  
                                }    
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
             
                           
            // This is the table's own item list, so adding the model makes the row visible;
            // setItems then passes the same list back.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            // The model receives the original quantity as a plain number alongside the live
            // controls.
            sel.add(new InvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable, quantity.get(), lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtDiscount, lblTotal, lblLocation, lblComment, btnDelete));
            tblInvoice.setItems(sel);
            
            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);
            InputRestrict input = new InputRestrict();
            // Quantity, price, tax and discount accept only floating-point input; the labels need
            // no restriction.
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            // Registered before any value is loaded, so every later change to this row's total
            // reaches onTotalTextChanged.
            lblTotal.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onTotalTextChanged(retVal, formatter, observable, oldValue, newValue);
            });     
            
            
            txtQuantity.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onQuantityTextChanged(retVal, lblAvailable, txtQuantity, quantity, formatter, txtPrice, txtTax, txtDiscount, lblTotal, productId, txtBatchNo, sql, observable, oldValue, newValue);
            });

            double TotalAmount = 0;
            ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (InvoiceModel model : sel1) {

                TotalAmount += retVal.getValuDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
            }
            
            txtPrice.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onPriceTextChanged(retVal, txtQuantity, txtPrice, txtTax, txtDiscount, lblTotal, formatter, observable, oldValue, newValue);
            });
            txtQuantity.setOnKeyPressed(event -> {
                onQuantityKeyPressed(event);
            });
            txtTax.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onTaxTextChanged(retVal, txtTax, txtQuantity, txtPrice, txtDiscount, lblTotal, formatter, observable, oldValue, newValue);
            });

            txtDiscount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onDiscountTextChanged(retVal, txtDiscount, txtQuantity, txtPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue);
            });
           
            // Price, tax and discount are assigned only after their listeners exist, so the
            // listeners run on the loaded values and compute the row total. Tax and discount are
            // skipped when the column is SQL NULL, leaving those fields empty instead of showing
            // 0.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            if(rs.getString("tax") != null) txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            if(rs.getString("discount") != null) txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            txtDiscount.setOnKeyPressed(event -> {
                onDiscountKeyPressed(btnDelete, event);
            });
            // txtCharges is shared by the whole invoice, so each row loaded through this method
            // adds one more listener to it.
            txtCharges.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                onChargesTextChanged(formatter, retVal, observable, oldValue, newValue);
            });

            // The delete icon is this row's control; its click handler receives only the shared
            // helpers, not the row's fields.
            btnDelete.setOnMouseClicked(event -> {
                onDeleteClicked(retVal, formatter, event);
            });
            TableViewSerialNo views = new TableViewSerialNo();
            clmNo.setCellFactory(views.new LineNumbersCellFactory<>());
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
            
            if (productIsBatchwise(productId)) {
                ArrayList<HBox> list = new ArrayList<>();
                
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Suggestions list only non-empty batch numbers with a positive summed stock.
                    // Each one is shown as the batch label, stretched to fill the width, followed
                    // by "[Qty n]".
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs2.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs2.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs2.getDouble("qty")).toPlainString() + "]");
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // keep the line's own batch selectable even when it has no stock left
                if( retVal.getValuDouble(lblAvailable.getText()) == 0){
                    HBox hbx = new HBox();
                    Label lblBatchNo = new Label(txtBatchNo.getText());
                    Label lblQty = new Label("[Qty " + 0 + "]");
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
                    if (!txtBatchNo.getText().isEmpty()) {
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            // Choosing the batch the line was saved with restores that line's
                            // stored price, tax and discount from the edited invoice and refreshes
                            // its available stock. The lookup uses the original batch, not the
                            // typed text; the two are equal in this branch.
                            if(txtBatchNo.getText().equals(batchNo.get())){
                                PreparedStatement ps3 = con1.prepareStatement("SELECT batch_no, qty, price, tax, discount FROM tbl_invoice_detail WHERE invoice_id = '" + editInvoiceId + "' AND product_id = '" + productId + "' AND batch_no = ?");
                                ps3.setString(1, batchNo.get());
                                ResultSet rs3 = ps3.executeQuery();
                                while (rs3.next()) {
                                    txtBatchNo.setText(rs3.getString("batch_no"));
                                    txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());
                                    if(rs3.getString("tax") != null) txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                    if(rs3.getString("discount") != null) txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                }
                           
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    PreparedStatement ps4 = con2.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = ?");
                                    ps4.setString(1, batchNo.get());
                                    ResultSet rs4 = ps4.executeQuery();
                                    while (rs4.next()) {
                                        if (rs4.getDouble("qty") > 0) {
                                            lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty"))
                                                    .toPlainString());
                                        } else {
                                            lblAvailable.setText("0");
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }else{
                                // Choosing a different batch reloads the purchase price for that
                                // batch, with the same latest-inbound-stock fallback used when the
                                // row was built. calcBatchWiseProduct then recalculates the row
                                // for the new batch.
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    PreparedStatement ps2 = con2.prepareStatement("SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = ?");
                                    ps2.setString(1, txtBatchNo.getText());
                                    ResultSet rs2 = ps2.executeQuery();
                                    if (rs2.next()) {
                                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                                    }else{
                                        try (java.sql.Connection con3 = dbCon.getConnection()) {
                                            ResultSet rs5 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                            if (rs5.next()) {
                                                lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                                            }
                                        }    
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblAvgPurchasePrice, lblComment);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblAvgPurchasePrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");
                        
                    }
                });

               
            }
            // Registered last; a key press on the delete icon is handed to onDeleteKeyPressed with
            // only the event.
            btnDelete.setOnKeyPressed(event -> {
                 onDeleteKeyPressed(event);
            });
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
