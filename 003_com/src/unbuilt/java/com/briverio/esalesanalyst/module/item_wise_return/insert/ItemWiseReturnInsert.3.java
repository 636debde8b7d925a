/*
 * Builds one editable row of the item-wise return table from the current row of a return-detail
 * result set, and wires that row's edits into the invoice totals. The method first reads product
 * details, stock on hand and purchase prices through fresh connections from dbCon. It then adds
 * the row to tblInvoice and registers listeners. Row totals feed the shared txtTotalAmount,
 * txtCharges and txtAfterCharges fields. Listeners are registered before price, tax and discount
 * are filled in, so filling them in fires the first total. For batch-wise products it also
 * attaches a batch autocomplete list whose callback reloads prices and stock for the chosen batch.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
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
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ItemWiseReturnInsert{

    private JFXTextField txtBarcode;
    
    private TableView<ItemWiseReturnModel> tblInvoice;

    /**
     * Each column except clmNo is bound by property name to ItemWiseReturnModel further down;
     * clmNo gets a line-number cell factory instead.
     */
    private TableColumn clmNo, clmItemName, clmBatchNo, clmQuantity, clmQuantityAvailable, clmPurchasePrice, clmPrice, clmTax, clmDiscount, clmTotal, clmLocation, clmComment, clmSelectRecord;
    
    /**
     * Holds the sum of every row's total label, recomputed whenever any row total changes or a row
     * is deleted.
     */
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Always written as txtTotalAmount plus txtCharges, by the charges listener and by every
     * re-sum loop.
     */
    private JFXTextField txtAfterCharges;
    /**
     * Inside textFieldInsideTableInvoice the locals txtDiscount and txtTax shadow these two
     * fields, so there the names mean the row's own cells.
     */
    private JFXTextField txtDiscount;
    private JFXTextField txtTax;
    
    /**
     * Return id used to reload the saved price, tax and discount when the user picks the row's
     * original batch again.
     */
    public int editInvoiceId;

    private Model model;

    private Connection dbCon;
    
    /**
     * The caller must position rs on a row and keep it open for the whole call, because price,
     * tax, discount and pur_price are read from it near the end.
     */
    private void textFieldInsideTableInvoice(ResultSet rs) {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // AtomicReference holders let the listener lambdas read the row's original quantity and
        // batch, fixed from rs, without non-final locals.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();

        // This connection is closed when the method returns, so every listener below that queries
        // later opens its own connection.
        try (java.sql.Connection con = dbCon.getConnection()) {

            JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();

            int productId = rs.getInt("product_id");
            // Copy of the product id that the batch callback hands to calcBatchWiseProduct.
            int finalProductId = productId;
                
            Label lblBarcode = new Label();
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
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            
            // If no product matches the id, the barcode, name and location labels stay empty and
            // the row is still added.
            ResultSet productRs = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, location FROM tbl_product WHERE id = " + productId);
            if (productRs.next()) {
                lblBarcode.setText(productRs.getString("barcode"));
                lblLocation.setText(productRs.getString("location"));
                lblItemName.setText(productRs.getString("p_name"));
            }
            txtBatchNo.setText(rs.getString("batch_no"));
            // Quantity is set before its listener exists, so no total is computed here; the first
            // total comes when the price is set further down.
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            lblComment.setText(rs.getString("comment"));
            quantity.set(rs.getDouble("qty"));
            batchNo.set(rs.getString("batch_no"));
            
            // When productIsBatchwise returns false, the batch field is disabled, and that
            // disabled state picks the stock branch below.
            if(!productIsBatchwise(productId)) {
                txtBatchNo.setDisable(true);
            }else {
                try (java.sql.Connection batchStockCon = dbCon.getConnection()) {
                    if(productIsBatchwise(productId)) {
                        // Availability for the row's original batch; a sum of zero or less shows
                        // "0", not a negative figure.
                        ResultSet batchStockRs = dbCon.csExecuteQuery(batchStockCon, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()) + "");
                        while (batchStockRs.next()) {
                            if (batchStockRs.getDouble("qty") > 0) {
                                lblAvailable.setText(formatter.getQtyVal(batchStockRs.getDouble("qty")).toPlainString());
                            } else {
                                lblAvailable.setText("0");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            // Non-batch-wise path: stock is summed over every batch, and a sum of zero or less
            // leaves the available label blank rather than "0".
            if(txtBatchNo.isDisable()) {
                try {
                    try (java.sql.Connection stockCon = dbCon.getConnection()) {
                        ResultSet stockRs = dbCon.csExecuteQuery(stockCon, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                        while (stockRs.next()) {
                            if (stockRs.getDouble("qty") > 0) {
                                lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                            }
                        }
                    }
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        // Weighted average purchase price over incoming stock only. For example,
                        // 10 units at 5 and 30 at 7 give (50 + 210) / 40 = 6.5. If the summed
                        // quantity is not positive the query yields 0.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                        if (rs1.next()) {
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }else {
                // A batch-wise row takes its average purchase price straight from the detail row's
                // pur_price.
                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            }
            
            try (java.sql.Connection con1 = dbCon.getConnection()) {
                // Purchase price comes first from the price list for this product and batch;
                // otherwise it falls back to the newest Opening Stock, Purchase or Stock In entry
                // with a price, ordered by date and then id.
                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                if (rs1.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                } else {
                    try (java.sql.Connection con2 = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (rs2.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("pur_price")).toPlainString());
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // getTableView().getItems() is the table's own item list, so the add appends this row
            // to the table and setItems hands back the same list.
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable, quantity.get(), lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtDiscount, lblTotal, lblLocation, lblComment, btnDelete));
            tblInvoice.setItems(sel);

            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);
            
            // Quantity, price, tax and discount accept only floating-point input, which keeps the
            // getValuDouble reads in the listeners numeric.
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);

            // A changed row total updates the invoice totals
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> {
                double TotalAmount1 = 0;
                ObservableList<ItemWiseReturnModel> sel11 = tblInvoice.getSelectionModel().getTableView().getItems();
                for (ItemWiseReturnModel model : sel11) {
                    TotalAmount1 += retVal.getValuDouble(model.getClmTotal().getText());
                    txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                    txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());
                }
            });

            // Row total: quantity * price - discount + tax
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> {
                // For example, qty 2, price 10, discount 1 and tax 0.5 give 2 × 10 − 1 + 0.5 =
                // 19.5. Tax and discount are flat amounts, not rates.
                lblTotal.setText(formatter.getAmtVal(retVal.getValuDouble(txtQuantity.getText()) * retVal.getValuDouble(txtPrice.getText()) - retVal.getValuDouble(txtDiscount.getText()) + retVal.getValuDouble(txtTax.getText())).toPlainString());
            });

            // Runs before this row has a total, so at this point it sums only totals already
            // present; the lblTotal listener re-sums once the price sets this row's total.
            double TotalAmount = 0;
            ObservableList<ItemWiseReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : sel1) {
                TotalAmount += retVal.getValuDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
            }
            
            // Same formula as the quantity listener, so a change to any of the four inputs
            // recomputes the row total.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
                lblTotal.setText(formatter.getAmtVal(retVal.getValuDouble(txtQuantity.getText()) * retVal.getValuDouble(txtPrice.getText()) - retVal.getValuDouble(txtDiscount.getText()) + retVal.getValuDouble(txtTax.getText())).toPlainString());
            });

            // Escape in the quantity cell sends focus back to the barcode field for the next scan.
            txtQuantity.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    txtBarcode.requestFocus();
                }
            });

            txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
                lblTotal.setText(formatter.getAmtVal(retVal.getValuDouble(txtQuantity.getText()) * retVal.getValuDouble(txtPrice.getText()) - retVal.getValuDouble(txtDiscount.getText()) + retVal.getValuDouble(txtTax.getText())).toPlainString());
            });

            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> {
                lblTotal.setText(formatter.getAmtVal(retVal.getValuDouble(txtQuantity.getText()) * retVal.getValuDouble(txtPrice.getText()) - retVal.getValuDouble(txtDiscount.getText()) + retVal.getValuDouble(txtTax.getText())).toPlainString());
            });

            // Setting the price fires the price listener, which fills lblTotal and so, through its
            // listener, the invoice totals.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());

            // getString is checked first because getDouble returns 0 for SQL NULL; a NULL tax or
            // discount leaves the cell empty rather than showing 0.
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            
            // Down arrow in the discount cell moves focus to the row's delete icon, so Enter can
            // then remove a row from the keyboard.
            txtDiscount.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.DOWN) {
                    btnDelete.requestFocus();
                }
            });

            // Added once for each row built, and every copy writes the same value: current total
            // plus charges.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> {
                txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtTotalAmount) + retVal.getValuDouble(txtCharges)).toPlainString());
            });

            // Removes whichever row the table has selected, then re-sums the remaining row totals
            // into the invoice fields.
            btnDelete.setOnMouseClicked(event -> {
                tblInvoice.getItems().remove(tblInvoice.getSelectionModel().getSelectedItem());
                    
                double TotalAmount1 = 0;
                ObservableList<ItemWiseReturnModel> sel11 = tblInvoice.getSelectionModel().getTableView().getItems();
                for (ItemWiseReturnModel model : sel11) {
                    TotalAmount1 += retVal.getValuDouble(model.getClmTotal().getText());
                    txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                    txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());
                }
            });
            
            TableViewSerialNo views = new TableViewSerialNo();
            clmNo.setCellFactory(views.new LineNumbersCellFactory<>());

            // PropertyValueFactory looks up the getter or property method matching each name on
            // ItemWiseReturnModel; if a name doesn't match, that column shows empty cells and no
            // error is raised.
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

            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));

            if(productIsBatchwise(productId)) {
                ArrayList<HBox> list = new ArrayList<>();

                try(java.sql.Connection listCon = dbCon.getConnection()) {
                    // One entry per non-empty batch of this product, with its summed stock, for
                    // the autocomplete list.
                    ResultSet listRs = dbCon.csExecuteQuery(listCon, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
                    while(listRs.next()) {
                        HBox hbx = new HBox();
                       
                        Label lblBatchNo = new Label(listRs.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(listRs.getDouble("qty")).toPlainString() + "]");
                       

                       
                        // An unbounded max width plus ALWAYS horizontal grow lets the batch label
                        // take the spare width, pushing the quantity label to the right edge.
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                       
                       
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                       
                       
                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // When the row's own batch has no stock left, it is added with [Qty 0] so the
                // row's current batch still appears among the choices.
                if(retVal.getValuDouble(lblAvailable.getText()) == 0) {
                    HBox hbx = new HBox();
                       
                    Label lblBatchNo = new Label(txtBatchNo.getText());
                    Label lblQty = new Label("[Qty 0]");
                   
                   
                    lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                   
                    HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                   
                    hbx.getChildren().addAll(lblBatchNo, lblQty);
                    list.add(hbx);
                }
                
                sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                    String text = txtBatchNo.getText();
                    // Keeps only the text before the first ˑ character; text without that
                    // character is kept whole.
                    String[] textParts = text.split("ˑ");
                    txtBatchNo.setText(textParts[0]);

                    batchNoAutoList.hide();
                        
                    // An empty batch clears the row's figures instead of querying; clearing
                    // lblTotal fires the totals re-sum.
                    if(!txtBatchNo.getText().isEmpty()) {

                        try(java.sql.Connection con1 = dbCon.getConnection()) {
                            // Picking the original batch again restores the saved price, tax and
                            // discount from the return being edited, then refreshes that batch's
                            // stock.
                            if (txtBatchNo.getText().equals(batchNo.get())) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, discount FROM tbl_item_wise_return_detail WHERE return_id = '" + editInvoiceId + "' AND product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()) + "");
                                while (rs1.next()) {
                                    txtBatchNo.setText(rs1.getString("batch_no"));
                                    txtPrice.setText(formatter.getAmtVal(rs1.getDouble("price")).toPlainString());

                                    if (rs1.getString("tax") != null) {
                                        txtTax.setText(formatter.getAmtVal(rs1.getDouble("tax")).toPlainString());
                                    }
                                    if (rs1.getString("discount") != null) {
                                        txtDiscount.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                                    }
                                }
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()) + "");
                                    while (rs2.next()) {
                                        if (rs2.getDouble("qty") > 0) {
                                            lblAvailable.setText(formatter.getQtyVal(rs2.getDouble("qty")).toPlainString());
                                        } else {
                                            lblAvailable.setText("0");
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                // A different batch gets its purchase price by the same
                                // price-list-then-latest-stock lookup used when the row was built,
                                // and then calcBatchWiseProduct is called with the row's controls.
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                                    if (rs2.next()) {
                                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                                    } else {
                                        try (java.sql.Connection con3 = dbCon.getConnection()) {
                                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                            if (rs3.next()) {
                                                lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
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
                    }else {
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblAvgPurchasePrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");
                    }
                });
            }
            
            // Removing with Enter drops the selected row and re-sums the invoice totals the way
            // the mouse path does.
            btnDelete.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    tblInvoice.getItems().remove(tblInvoice.getSelectionModel().getSelectedItem());

                    double TotalAmount1 = 0;
                    ObservableList<ItemWiseReturnModel> sel11 = tblInvoice.getSelectionModel().getTableView().getItems();
                    for (ItemWiseReturnModel model : sel11) {
                        TotalAmount1 += retVal.getValuDouble(model.getClmTotal().getText());
                        txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                        txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());
                    }
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
