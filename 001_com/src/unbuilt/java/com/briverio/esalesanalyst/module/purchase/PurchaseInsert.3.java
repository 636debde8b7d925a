/*
 * Fills the purchase-entry table from a chosen purchase order. The order number selected in the
 * combo box drives a join over the order detail, product and unit tables, and each returned line
 * becomes one row of live JavaFX controls wrapped in a PurchaseInsertModel. For each line, further
 * queries set the supplier and advance payment fields, subtract quantities already received on
 * earlier purchases, prefill retail, wholesale, comment and expiry from the latest stock entry,
 * and offer known batch numbers through an autocomplete popup. All rows share the table's item
 * list, so the running-total listener and the delete handler see every row added so far. Column
 * value factories are bound after the loop, and database errors are logged rather than thrown.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class PurchaseInsert {

    /**
     * The selected item is bound as the order number in every order-level query below, so it must
     * be set before the load runs.
     */
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier,txtBarcode;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn clmSrNo,clmLocation,clmBarCode,clmProduct,clmBatchNo,clmUom,clmExpiryDate,clmPurchasePrice,
            clmBookedQuantity,clmReceivePiece,clmAmount,clmRetailPrice,clmWholeSalePrice,clmComment,clmAction;
    private JFXTextField txtAdvancePaid;
    private TextField txtTotalAmount;
  
    /**
     * Hidden on the FX thread once the supplier name has been filled in from the order.
     */
    private final JFXAutoCompletePopup supplierAutoList;
    private Model model;
    /**
     * Translates the key "without_batch_wise" into the product type value that is compared against
     * tbl_product.
     */
    private Trans hTrans;

    /**
     * Each query block asks this for its own connection and closes that connection through
     * try-with-resources when the block ends.
     */
    private Connection dbCon;
    
    
    // Loads the detail rows of the selected order into the purchase table
    private void getOrderDetailByOrderNo() {

        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        Formatter formatter = new Formatter();

        // This is the table's own item list, not a copy of the selection, so clearing the table on
        // the next line also empties it, and new rows are appended to this same list.
        ObservableList<PurchaseInsertModel> sel
                = tblPurchase.getSelectionModel().getTableView().getItems();
        tblPurchase.getItems().clear();

        // An SQLException from the order detail query ends the whole load here; the inner blocks
        // catch their own errors, so one failed lookup leaves that row with blank or default
        // values instead of stopping the loop.
        try (java.sql.Connection con = dbCon.getConnection()) {

            PreparedStatement psOrderDetail = con.prepareStatement("SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = p.uom WHERE order_no = ?");
            psOrderDetail.setObject(1, this.cboOrderNo.getSelectionModel().getSelectedItem());
            // Each result row is one ordered product with its booked quantity and purchase price.
            ResultSet rsOrderDetail = psOrderDetail.executeQuery();
            
                while (rsOrderDetail.next()) {
                    
                    SQL sql = new SQL(this.model);
                    

                    // Created per detail row, so each row's batch field gets its own popup and
                    // suggestion list.
                    JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
                    
                    // The product id is passed into the row model and is also placed into the
                    // stock queries below.
                    int productId = rsOrderDetail.getInt("product_id");
                    
                    // Once an order is loaded, the supplier comes from the order, so typing in the
                    // field is locked.
                    this.txtSupplier.setEditable(false);

                    Label lblLocation = new Label();
                    Label lblBarcode = new Label();
                    Label lblProduct = new Label();

                    TextField txtBarch = new TextField();

                    Label lblUom = new Label();

                    DatePicker dpkExpiryDate = new DatePicker();
                    sql.configDatePicker(dpkExpiryDate);
                    //show open date picker on click
                    fn.showDateOnClicked(dpkExpiryDate);
                    
                    TextField txtPurPrice = new TextField();

                    Label lblBkdQty = new Label();
                    TextField txtRecQty = new TextField();
                    TextField txtAmount = new TextField();
                    TextField txtRetail = new TextField();
                    TextField txtWholeSale = new TextField();
                    TextField txtComment = new TextField();

                    MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                    lblLocation.setText(rsOrderDetail.getString("location"));
                    lblBarcode.setText(rsOrderDetail.getString("barcode"));
                    lblProduct.setText(rsOrderDetail.getString("p_name"));
                    lblUom.setText(rsOrderDetail.getString("category_name"));
                    // Booked quantity starts as the full ordered quantity; it is reduced further
                    // down by what earlier purchases already received.
                    lblBkdQty.setText(formatter.getQtyVal(rsOrderDetail.getDouble("qty")).toPlainString());
                    txtPurPrice.setText(formatter.getAmtVal(rsOrderDetail.getDouble("pur_price")).toPlainString());

                    // Check whether the product is kept without batches
                    try (java.sql.Connection con1 = dbCon.getConnection()) {

                        // A match means this product is kept without batch numbers. The product is
                        // matched on the translated type label together with its barcode and name.
                        PreparedStatement psProduct = con1.prepareStatement("SELECT * From tbl_product where product_type = ? AND barcode = ? AND p_name = ?");
                        psProduct.setString(1, this.hTrans.trans("without_batch_wise"));
                        psProduct.setString(2, lblBarcode.getText());
                        psProduct.setString(3, lblProduct.getText());
                        ResultSet rsProduct = psProduct.executeQuery();

                        if (rsProduct.next()) {
                            // Without batches, the batch field is disabled, and the focus chain
                            // below names txtRecQty where the batch branch names txtBarch.
                            txtBarch.setDisable(true);
                            fn.swichFocues(this.txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBarch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                            
                         /*Fetching Last price data from price list */
                    try (java.sql.Connection con2 = dbCon.getConnection()) {

                        // Picks the newest stock entry of type Opening Stock, Purchase or Stock In
                        // for this product and batch, ordered by date and then id, so the most
                        // recent prices win. The LEFT JOIN keeps the stock row even without a
                        // price list match; in that case the price columns are SQL NULL, and
                        // getDouble reads them as 0.
                        PreparedStatement psPriceList = con2.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        psPriceList.setString(1, txtBarch.getText());
                        ResultSet rsPriceList = psPriceList.executeQuery();

                        if (rsPriceList.next()) {
                            txtRetail.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price")).toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price")).toPlainString());
                            txtComment.setText(rsPriceList.getString("comment"));
                            // LocalDate.parse expects the ISO yyyy-MM-dd text form; a null date
                            // leaves the picker empty.
                            dpkExpiryDate.setValue(rsPriceList.getDate("expiry_date") == null ? null : LocalDate.parse(rsPriceList.getString("expiry_date")));
                            
                        } else {
                            // With no matching stock entry, the three text fields are cleared, but
                            // the expiry picker keeps whatever value it already holds.
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }} catch (SQLException ex) {
                        Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }

                        } else {
                            // Batch-wise products keep the batch field enabled, and it is passed
                            // as the field that follows the barcode field in the focus chain.
                            fn.swichFocues(this.txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBarch, txtBarch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                        }
                    } catch (SQLException sqlEx) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
                    }
                    

                    //Set order details
                    try (java.sql.Connection con2 = dbCon.getConnection()) {
                        // These order and supplier lookups depend only on the selected order
                        // number, so each detail row repeats them with the same result.
                        PreparedStatement psOrder = con2.prepareStatement("SELECT * FROM tbl_order where order_no = ?");
                        psOrder.setObject(1, this.cboOrderNo.getSelectionModel().getSelectedItem());
                        ResultSet rsOrder = psOrder.executeQuery();

                        while (rsOrder.next()) {
                            // adv_payment from the order header is shown as the advance already
                            // paid.
                            this.txtAdvancePaid.setText(formatter.getAmtVal(rsOrder.getDouble("adv_payment")).toPlainString());
                            
                            try (java.sql.Connection con3 = dbCon.getConnection()) {
                                PreparedStatement psSupplier = con3.prepareStatement("SELECT * FROM tbl_supplier where id = ?");
                                psSupplier.setString(1, rsOrder.getString("supplier_id"));
                                ResultSet rsSupplier = psSupplier.executeQuery();

                                while (rsSupplier.next()) {
                                    txtSupplier.setText(rsSupplier.getString("name"));
                                    // Queued with Platform.runLater, so the hide runs on the FX
                                    // application thread after the current event processing, once
                                    // the text change above has been handled.
                                    Platform.runLater(() -> {
                                        this.supplierAutoList.hide();
                                    });
                                }
                            } catch (SQLException sQLException) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sQLException);
                            }
                        }
                    } catch (SQLException sqlEx) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
                    }

                    //Clear advance paid if a purchase already exists for this order
                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                        // If any purchase is already recorded against this order, the advance
                        // field is blanked. The advance is therefore shown only while the order
                        // has no purchase yet.
                        PreparedStatement psPurchase = con3.prepareStatement("SELECT null FROM tbl_purchase, tbl_order WHERE tbl_order.order_no = tbl_purchase.order_no AND tbl_purchase.order_no = ?");
                        psPurchase.setObject(1, this.cboOrderNo.getSelectionModel().getSelectedItem());
                        ResultSet rsPurchase = psPurchase.executeQuery();

                        if (rsPurchase.next()) {
                           this.txtAdvancePaid.setText("");
                        }
                    } catch (SQLException sqlEx) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
                    }

                    // Sum of rec_qty over all earlier purchase detail rows for this order and
                    // product; it stays 0 when nothing has been received.
                    double qty = 0.0;
                    try (java.sql.Connection con4 = dbCon.getConnection()) {

                        // Products are matched by name and barcode to get their id. If several
                        // products share both, the received quantities of all of them are added
                        // together.
                        PreparedStatement psProduct = con4.prepareStatement("SELECT * FROM tbl_product where p_name = ? and barcode = ?");
                        psProduct.setString(1, lblProduct.getText());
                        psProduct.setString(2, lblBarcode.getText());
                        ResultSet rsProduct = psProduct.executeQuery();

                        while (rsProduct.next()) {

                            try (java.sql.Connection con5 = dbCon.getConnection()) {

                                PreparedStatement psPurchaseDetail = con5.prepareStatement("SELECT * FROM tbl_purchase_detail where order_no = ? AND product_id = ?");
                                psPurchaseDetail.setObject(1, this.cboOrderNo.getSelectionModel().getSelectedItem());
                                psPurchaseDetail.setString(2, rsProduct.getString("id"));
                                ResultSet rsPurchaseDetail = psPurchaseDetail.executeQuery();

                                while (rsPurchaseDetail.next()) {
                                    // For example, two earlier purchases receiving 4 and 3 give
                                    // qty 7.
                                    qty += rsPurchaseDetail.getDouble("rec_qty");
                                }
                            }
                        }
                    } catch (SQLException sqlEx) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
                    }
                    
                    
                    /*Fetching Last price data from price list */
                    try (java.sql.Connection con6 = dbCon.getConnection()) {

                        // The same latest-price lookup as in the no-batch branch, now run for
                        // every product with the batch field's current text.
                        PreparedStatement psPriceList = con6.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        psPriceList.setString(1, txtBarch.getText());
                        ResultSet rsPriceList = psPriceList.executeQuery();

                        if (rsPriceList.next()) {
                            txtRetail.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price")).toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price")).toPlainString());
                            txtComment.setText(rsPriceList.getString("comment"));
                            dpkExpiryDate.setValue(rsPriceList.getDate("expiry_date") == null ? null : LocalDate.parse(rsPriceList.getString("expiry_date")));
  
                        } else {
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }} catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    
                    // Remaining quantity is booked minus received: an ordered 10 with 7 already
                    // received shows 3, and a fully received line shows 0.
                    lblBkdQty.setText(formatter.getQtyVal(rv.getValuDouble(lblBkdQty.getText()) - qty).toPlainString());
                    //Validation
                    input.setFloatingPointValidation(txtRecQty);
                    input.setFloatingPointValidation(txtPurPrice);
                    input.setFloatingPointValidation(txtRetail);
                    input.setFloatingPointValidation(txtWholeSale);

                    //Calculate price * qty
                    CalcPriceOrTotal total = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                    // The price listener keeps txtAmount in step with txtRecQty and txtPurPrice,
                    // and each change to txtAmount then fires the total listener below.
                    total.applyPriceListener();

                    //Add on change listener to amount column and calculate total amount
                    txtAmount.textProperty().addListener((InvalidationListener) observable -> {
                        // Rebuilds the grand total from scratch on each amount change by summing
                        // every row's amount text. The total field is written on each pass, so it
                        // ends holding the full sum: rows of 50 and 25.5 give 75.5. With no rows
                        // the loop never runs, and the total keeps its old text.
                        double totalAmount = 0;
                        ObservableList<PurchaseInsertModel> rows
                                = tblPurchase.getSelectionModel().getTableView().getItems();

                        for (PurchaseInsertModel item : rows) {
                            totalAmount += rv.getValuDouble(item.getAmount().getText());
                            this.txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
                        }

                    });

                    // Clicks on this row's delete icon are handed to
                    // _lambda$getOrderDetailByOrderNo$22, together with the shared ReturnValue and
                    // Formatter.
                    btnDelete.setOnMouseClicked(e -> _lambda$getOrderDetailByOrderNo$22(rv, formatter, (MouseEvent) e));

                    //Add items to table if booked quantity greather then 0
                    if (rv.getValuDouble(lblBkdQty.getText()) > 0) {
                        // Only lines with quantity still outstanding become rows, so a fully
                        // received line is dropped; the order-level fields above were still set
                        // for it. setItems is given the same list, so the table stays bound to it.
                        sel.add(new PurchaseInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBarch, lblUom, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, btnDelete));
                        tblPurchase.setItems(sel);
                    }

                    //Display batch no AutoFill popup 
                    ArrayList<String> list = new ArrayList<>();
                    try (java.sql.Connection con7 = dbCon.getConnection()) {

                        // Offers as suggestions every distinct non-empty batch number ever stocked
                        // for this product.
                        ResultSet rsBatchNo = dbCon.csExecuteQuery(con7, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");

                        while (rsBatchNo.next()) {
                            list.add(rsBatchNo.getString("batch_no"));
                        }
                    } catch (SQLException sqlEx) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
                    }

                    // Two callbacks are passed. The first hides the popup on the FX thread. The
                    // second clears the table selection, sends focus back to the barcode field,
                    // and then reloads retail, wholesale, comment and expiry for the batch now in
                    // the field, clearing the text fields if that batch has no matching stock
                    // entry.
                    sql.setAutoList(txtBarch, list, batchNoAutoList, () -> {

                        Platform.runLater(() -> {
                            batchNoAutoList.hide();
                        });
                        
                    }, () -> {
                        tblPurchase.getSelectionModel().clearSelection();
                        this.txtBarcode.requestFocus();
                        
                        
                        /*Fetching Last price data from price list */
                    try (java.sql.Connection con10 = dbCon.getConnection()) {

                        PreparedStatement psPriceList = con10.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        psPriceList.setString(1, txtBarch.getText());
                        ResultSet rsPriceList = psPriceList.executeQuery();

                        if (rsPriceList.next()) {
                            txtRetail.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price")).toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price")).toPlainString());
                            txtComment.setText(rsPriceList.getString("comment"));
                            dpkExpiryDate.setValue(rsPriceList.getDate("expiry_date") == null ? null : LocalDate.parse(rsPriceList.getString("expiry_date")));
                        } else {
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }} catch (SQLException ex) {
                        Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }
                             
                    });

                }
                //Setting TableColumn CellValue factories
                TableViewSerialNo views = new TableViewSerialNo();
                // Serial numbers come from this cell factory rather than from model data.
                this.clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());

                // PropertyValueFactory looks up each value by name on PurchaseInsertModel through
                // reflection, using a nameProperty() method or a getter, so renaming a model
                // getter leaves that column empty without any error. These factories are set after
                // the loop on every call, even when no rows were added.
                this.clmLocation.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("location"));
                this.clmBarCode.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("barcode"));
                this.clmProduct.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("product"));
                this.clmBatchNo.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("batchNo"));
                this.clmUom.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("uom"));
                this.clmExpiryDate.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("expiryDate"));
                this.clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("purchasePrice"));
                this.clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("bookedQuantity"));
                this.clmReceivePiece.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("receiveQty"));
                this.clmAmount.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("amount"));
                this.clmRetailPrice.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("retail"));
                this.clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("wholeSale"));
                this.clmComment.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("comment"));
                this.clmAction.setCellValueFactory(new PropertyValueFactory<PurchaseInsertModel, String>("action"));

        } catch (SQLException sqlEx) {
            // The error is only logged; the table keeps whatever rows were added before the
            // failure.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, sqlEx);
        }
    }
}
