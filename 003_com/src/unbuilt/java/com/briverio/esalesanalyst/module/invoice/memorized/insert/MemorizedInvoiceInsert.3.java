/*
 * Turns a scanned barcode into a line on the memorized invoice table, or adds one to the quantity
 * of a line already there. textFieldInsideTable looks the product up by barcode and, for a new
 * line, fills its editors and labels from the product, stock and price list tables. It takes the
 * batch-wise path when the product has batches and the non-batch path when the batch field is
 * disabled. It then wraps the controls in a MemorizedInvoiceModel row and wires listeners so edits
 * recompute the line and invoice totals. The table, column and summary fields, plus model, hTrans,
 * alerts and dbCon, must all be set before it runs.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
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
import java.sql.PreparedStatement;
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
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class MemorizedInvoiceInsert {

    /**
     * The selected item decides the price a new line gets: the translated retail label gives the
     * sales price, and any other type gives the wholesale price.
     */
    public JFXComboBox cboInvoiceType;

    /**
     * Passed first to the focus-switching call for each new row.
     */
    private JFXTextField txtBarcode;

    private TableView<MemorizedInvoiceModel> tblInvoice;
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
    private TableColumn clmPurchasePrice;
    private TableColumn clmPrice;
    private TableColumn clmTax;
    private TableColumn clmDiscount;
    private TableColumn clmTotal;
    private TableColumn clmComment;
    private TableColumn clmLocation;
    private TableColumn clmSelectRecord;

    /**
     * Summary fields: the invoice total is the sum of every row's total label, and the
     * after-charges field is that sum plus the charges field.
     */
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPaidAmount;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * If productWithoutBatchExists() returns true, no row is built; every row whose barcode label
     * equals barcode gets its quantity raised by one. Otherwise a new row is created for the
     * product with that barcode. In both cases the summary key handlers are set at the end.
     */
    private void textFieldInsideTable(String barcode) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        if (productWithoutBatchExists() == false) {
            JFXAutoCompletePopup<String> batchNoAutoList
                    = new JFXAutoCompletePopup<>();
            
            // Stays 0 when no product has this barcode, so the later stock and price queries then
            // run for id 0.
            int productId = 0;

            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            Label lblAvailable = new Label();
            Label lblPurPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtDiscount = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            // One delete icon per row; its mouse and key handlers are attached further down.
            MaterialDesignIconView btnDelete
                    = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            //Product Details
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Only the first product matching the barcode is read. Its tax pre-fills the row's
                // tax field and its location fills the location label.
                PreparedStatement ps = con.prepareStatement("SELECT id, p_name,tax, location FROM "
                        + "tbl_product WHERE barcode = ?");
                ps.setString(1, barcode);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    
                    lblLocation.setText(rs.getString("location"));
                    txtTax.setText(formatter.getAmtVal(rs
                            .getDouble("tax")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            // The lambdas below can only capture an effectively final local, and productId is
            // reassigned above, so they use this copy.
            final int finalProductId = productId; 

            // A non-batch product gets a disabled batch field, and that disabled state later
            // selects the non-batch availability path. A batch-wise product not yet in the table
            // gets its first batch with stock pre-selected; one already in the table keeps an
            // empty batch field for the user to fill.
            if(productIsBatchwise(productId) == false){
                txtBatchNo.setDisable(true);
            } else if(productExistsInTable() == false){
                
                // Batch Stock
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Stock is summed per batch, and the first batch in result order whose
                    // formatted sum is above zero is picked, then the loop stops. Example: batch A
                    // sums to 0 and batch B to 5, so B is filled in and calcBatchWiseProduct fills
                    // the rest of the row for it.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, "
                            + "SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = "
                            + "'" + productId + "' GROUP BY BATCH_NO");
                    while (rs.next()) {
                        if (retVal.getValuDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            
                            calcBatchWiseProduct(productId, lblItemName, txtBatchNo,
                                    lblAvailable, txtQuantity, txtPrice, txtTax,
                                    lblTotal, lblPurPrice, lblComment);
                            break;
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
                
            // Product Without Batch
            if (txtBatchNo.isDisable()) {
                //Quantity Available
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Availability is the sum of every stock movement for the product, so this
                    // aggregate yields one row. With no stock rows SUM is NULL and JDBC getDouble
                    // returns 0, which takes the zero-stock branch.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM"
                            + " tbl_stock as s WHERE product_id  = '" + productId + "'");
                    while (rs.next()) {
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                // Only the first price-list row for the product is used; it
                                // supplies the comment and, depending on invoice type, the sale
                                // price.
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT "
                                        + "p.purchase_price,p.sales_price,p.whole_sale_price,p.comment "
                                        + "FROM tbl_price_list as p where p_id = '" + productId + "'");
                                if (rs1.next()) {
                                    lblComment.setText(rs1.getString("comment"));
                                    // Retail invoices take sales_price; every other invoice type
                                    // takes whole_sale_price.
                                    if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans
                                            .trans("retail")) {
                                        txtPrice.setText(formatter.getAmtVal(rs1
                                                .getDouble("sales_price")).toPlainString());                                        
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(rs1
                                                .getDouble("whole_sale_price")).toPlainString());
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                // Weighted average purchase cost over inbound movements only,
                                // leaving out the four listed outgoing or return types. Example:
                                // 10 units at 5.00 and 30 at 7.00 give (50 + 210) / 40 = 6.50. The
                                // CASE returns 0 instead of dividing when the summed quantity is
                                // not positive.
                                ResultSet rsGetPurPrice = dbCon.csExecuteQuery(con2,
                                        "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity))"
                                        + " ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId 
                                        + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                                if (rsGetPurPrice.next()) {
                                    lblPurPrice.setText(formatter.getAmtVal(rsGetPurPrice.getDouble("pur_price"))
                                            .toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            
                        } else {
                            // Zero or negative stock shows an error and blanks the row's fields,
                            // but the row is still added below with an empty availability label.
                            alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                    hTrans.trans("zero_qty_available"));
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
            
            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice,
                    txtQuantity, txtTax, txtDiscount);
            
            // The selection model's table view is this same table, so the row is appended straight
            // to the table's own item list; setItems then re-sets that same list.
            ObservableList<MemorizedInvoiceModel> sel
                    = tblInvoice.getSelectionModel().getTableView().getItems();
            // The row keeps the live controls, so the table cells show and edit these nodes
            // directly.
            sel.add(new MemorizedInvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity,
                    lblAvailable, lblPurPrice, txtPrice, txtTax, txtDiscount, lblTotal, lblLocation, lblComment, btnDelete));

            tblInvoice.setItems(sel);
            
            //NumericValueRestrict
            InputRestrict input = new InputRestrict();
            // Only these four editors are numeric; the batch field stays free text.
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
          
            
            // Registered before the default quantity is set, so setting it to 1 below already
            // fires this handler and computes the first line total.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$18(finalProductId, txtBatchNo, sql, retVal, txtQuantity,
                            lblAvailable, formatter, txtPrice, txtTax, txtDiscount, lblTotal,
                            observable, oldValue, newValue));

            // The quantity is defaulted only when availability was found; after a zero-stock alert
            // the label is empty and the quantity stays blank.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }

            txtQuantity.setOnKeyPressed(e -> _lambda$textFieldInsideTable$19(e));

            // Re-sums every row's total label and writes both summary fields on each pass, so the
            // last pass leaves the full sums. Example: rows totalling 100.00 and 50.00 with
            // charges 10 give 150.00 and 160.00. With an empty table both fields keep their old
            // text.
            double TotalAmount = 0.00;

            ObservableList<MemorizedInvoiceModel> sel1
                    = tblInvoice.getSelectionModel().getTableView().getItems();
            // Inside this loop, model is the table row, not the model field.
            for (MemorizedInvoiceModel model : sel1) {
                TotalAmount += retVal.getValuDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges))
                        .toPlainString());
            }
            

            // Price, tax and discount edits each pass this row's controls to their handler so the
            // line total can be recomputed from all four.
            txtPrice.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$20(retVal, txtQuantity, txtPrice, txtTax, txtDiscount,
                            lblTotal, formatter, observable, oldValue, newValue));

            txtTax.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$21(retVal, txtTax, txtQuantity, txtPrice, txtDiscount, lblTotal,
                            formatter, observable, oldValue, newValue));

            txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$22(retVal, txtDiscount, txtQuantity, txtPrice, txtTax, lblTotal,
                            formatter, observable, oldValue, newValue));

            txtDiscount.setOnKeyPressed(e -> _lambda$textFieldInsideTable$23(btnDelete, e));

            txtCharges.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$24(formatter, retVal, observable, oldValue, newValue));

            // A change to this row's total is handed on with the shared helpers, which ties line
            // totals to the invoice summary.
            lblTotal.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$25(retVal, formatter, observable, oldValue, newValue));

            btnDelete.setOnMouseClicked(e -> _lambda$textFieldInsideTable$26(retVal, formatter, e));

            //For Auto Scrolling on new record added
            tblInvoice.getItems().addListener((ListChangeListener) c -> {
                // The change has to be advanced to its first sub-change before use; any change to
                // the list then scrolls to the last row, so a newly added line is visible.
                c.next();
                final int size = tblInvoice.getItems().size();
                if (size > 0) {
                    tblInvoice.scrollTo(size - 1);
                }
            });

            TableViewSerialNo views = new TableViewSerialNo();
            // The number column shows each row's position instead of a model value.
            clmNo.setCellFactory(views.new LineNumbersCellFactory<>());

            //Saperate Columns Record            
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));
            // Each name must match a property or getter on MemorizedInvoiceModel; a name that
            // matches neither leaves that column's cells empty. The item column reads clmProduct.
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            clmComment.setCellValueFactory(new PropertyValueFactory("clmComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            
            btnDelete.setOnKeyPressed((KeyEvent e1) -> _lambda$textFieldInsideTable$28(e1));
            
            // Batch-wise products also get an autocomplete list on the batch field offering only
            // non-empty batches whose summed stock is positive.
            if(productIsBatchwise(productId)){
                ArrayList<HBox> list = new ArrayList<>();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty "
                            + "FROM tbl_stock as s WHERE product_id = "
                            + "'" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs.getString("batch_no"));
                        // Each entry shows the batch number and its quantity, for example "[Qty
                        // 12]".
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs
                                .getDouble("qty")).toPlainString() + "]");

                        // Letting the batch label take all spare width pushes the quantity label
                        // to the right edge of the entry.
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);

                        hbx.getChildren().addAll(lblBatchNo, lblQty);

                        list.add(hbx);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // On selection the text is cut at the separator and only the part before it is
                // kept as the batch number. A non-empty batch refills the row for that batch; an
                // empty one clears the row's stock, price and total fields.
                sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                    String text = txtBatchNo.getText();

                    String[] textParts = text.split("ˑ");
                    String batchNo = textParts[0];

                    txtBatchNo.setText(batchNo);
                    batchNoAutoList.hide();
                    if (!txtBatchNo.getText().isEmpty()) {
                        calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo,
                                    lblAvailable, txtQuantity, txtPrice, txtTax,
                                    lblTotal, lblPurPrice, lblComment);
                    } else {
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblPurPrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");
                    }
                });                
            }

        } else {
            // Every row whose barcode label matches has its quantity raised by one; each matching
            // row is changed, not just the first.
            int as = tblInvoice.getItems().size();
            for (int i = 0; i < as; i++) {
                MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    model.getClmQty().setText(String.valueOf(retVal
                            .getValuDouble(model.getClmQty()) + retVal.getValuInt("1")));
                }
            }
        }
        
        // These summary key handlers are set again on every call, whichever branch ran above.
        txtCharges.setOnKeyPressed(e1 -> _lambda$textFieldInsideTable$30(e1));
        
        txtDiscountInPercentage.setOnKeyPressed(e1 -> _lambda$textFieldInsideTable$31(e1));
        
        txtDiscount.setOnKeyPressed(e1 -> _lambda$textFieldInsideTable$32(e1));
        
        txtPaidAmount.setOnKeyPressed(ke -> _lambda$textFieldInsideTable$33(ke));
    }

    /**
     * True when at least one tbl_stock row exists for this product and batch, whatever its
     * quantity. False when there is none or when the query throws an SQLException, which is
     * logged.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock as "
                    + "s WHERE product_id = '" + productId + "' AND batch_no = ?");
            ps.setString(1, batch);
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
