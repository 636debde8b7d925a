/*
 * Builds an editable purchase-receipt row in a JavaFX table for one product on the selected order,
 * filling it from the product, order, purchase, price-list and stock tables.
 * getOrderDetailByProduct reads the product, then the order line for the order chosen in
 * cboOrderNo. If that line exists, it subtracts quantities already received. If it does not and
 * the product has no batches, it prefills prices from the price list and the latest stock entry.
 * Each row's fields are wired so quantity and price drive the amount, and any amount change
 * re-sums all rows into txtTotalAmount, while a batch autocomplete reloads prices for the chosen
 * batch. model, hTrans, alerts, dbCon and the controls are used without null checks, so all must
 * be set before the method runs.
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
import com.briverio.esalesanalyst.helper.view.Alerts;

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
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class PurchaseInsert {

    /**
     * Its selected item is bound as the order number in both the order-detail and the
     * purchase-detail lookups.
     */
    private JFXComboBox<?> cboOrderNo;

    /**
     * Passed first to swichFocues and given focus again by the autocomplete's second callback.
     */
    private JFXTextField txtBarcode;

    /**
     * Its item list is the only store of rows; every row added here goes straight into it.
     */
    private TableView<PurchaseInsertModel> tblPurchase;

    private TableColumn clmSrNo;

    private TableColumn clmLocation;

    private TableColumn clmBarCode;

    private TableColumn clmProduct;

    private TableColumn clmBatchNo;

    private TableColumn clmUom;

    private TableColumn clmExpiryDate;

    private TableColumn clmPurchasePrice;

    private TableColumn clmBookedQuantity;

    private TableColumn clmReceivePiece;

    private TableColumn clmAmount;

    private TableColumn clmRetailPrice;

    private TableColumn clmWholeSalePrice;

    private TableColumn clmComment;

    private TableColumn clmAction;

    /**
     * Rewritten with the sum of every row's amount whenever any row's amount text changes.
     */
    private TextField txtTotalAmount;

    /**
     * Passed to SQL and Func and also supplies the language name that picks the English or Urdu
     * alert.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Each query opens its own connection from here and closes it in its own try-with-resources
     * block.
     */
    private Connection dbCon;

    // Adds a purchase row for the given product of the selected order and sets up the table columns.
    private void getOrderDetailByProduct(int productId) {
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
        // The selection model's table view is tblPurchase itself, so sel is the table's live item
        // list and adding to it adds a visible row.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        Label lblLocation = new Label();
        Label lblBarcode = new Label();
        Label lblProduct = new Label();
        TextField txtBatch = new TextField();
        Label lblUom = new Label();
        DatePicker dpkExpiryDate = new DatePicker();
        // Both helpers receive the picker before it is placed in the row, so the expiry cell is
        // configured from the start.
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);
        TextField txtPurPrice = new TextField();
        Label lblBkdQty = new Label();
        TextField txtRecQty = new TextField();
        TextField txtAmount = new TextField();
        TextField txtRetail = new TextField();
        TextField txtWholeSale = new TextField();
        TextField txtComment = new TextField();
        // This outer connection stays open for the whole product loop while the nested queries
        // open further connections of their own.
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Each product row returned adds one table row; with no match nothing is added, but
            // the columns below are still configured.
            ResultSet rsP = dbCon.csExecuteQuery(con, "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
            while (rsP.next()) {
                // A fresh delete icon per row, so each row's click handler is independent.
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                lblLocation.setText(rsP.getString("location"));
                lblBarcode.setText(rsP.getString("barcode"));
                lblProduct.setText(rsP.getString("p_name"));
                lblUom.setText(rsP.getString("category_name"));
                // product_type is compared with the translated text, so the database must store
                // the value in the current language's wording. The two swichFocues calls differ
                // only in their third argument: txtRecQty here and txtBatch in the batch-wise
                // branch.
                if (rsP.getString("product_type").equals(hTrans.trans("without_batch_wise"))) {
                    txtBatch.setDisable(true);
                    fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                } else {
                    fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                }
                // Every numeric field in the row gets the same floating-point input restriction
                // before any value is written into it.
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtAmount);
                // Looks up the booked quantity and price for this product on the selected order; a
                // product not on the order takes the else branch.
                try (java.sql.Connection con1 = dbCon.getConnection();
                        PreparedStatement psOrder = con1.prepareStatement("SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = ? AND product_id = ?")) {
                    psOrder.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                    psOrder.setInt(2, productId);
                    ResultSet rs = psOrder.executeQuery();
                    if (rs.next()) {
                        lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                        txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());
                        // Sums every earlier receipt for this order and product. Example: booked
                        // 10 with earlier receipts of 4 and 3 gives qty 7, so the label later
                        // shows 3.
                        double qty = 0;
                        try (java.sql.Connection con2 = dbCon.getConnection();
                                PreparedStatement psRec = con2.prepareStatement("SELECT rec_qty FROM tbl_purchase_detail where order_no = ? AND product_id = ?")) {
                            psRec.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                            psRec.setInt(2, productId);
                            ResultSet rsQ = psRec.executeQuery();
                            // Each purchase-detail row contributes, so partial receipts across
                            // several purchases all reduce the remaining quantity.
                            while (rsQ.next()) {
                                qty += rsQ.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            // If this lookup fails, qty stays 0 and the full booked quantity is
                            // shown as still to receive.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Booked quantity still to be received
                        lblBkdQty.setText(formatter.getQtyVal(rv.getValuDouble(lblBkdQty.getText()) - qty).toPlainString());
                        // The subtraction above parses the label text just written, so it works on
                        // the formatted booked value. When compareProductQty returns false, batch,
                        // price and booked quantity are blanked.
                        if (!compareProductQty(lblProduct.getText(), lblBkdQty.getText())) {
                            txtBatch.clear();
                            txtPurPrice.clear();
                            lblBkdQty.setText("");
                        }
                    } else {
                        // Product not on the order; prices are prefilled only when the batch field
                        // was disabled, that is, for products without batches.
                        if (txtBatch.isDisable()) {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                // Takes the first price-list purchase price for the product.
                                ResultSet rsPrice = dbCon.csExecuteQuery(con2, "SELECT purchase_price FROM tbl_price_list WHERE p_id = '" + productId + "'");
                                if (rsPrice.next()) {
                                    txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                // Picks the newest stock entry of the listed types, ordered by
                                // Date then ID. The batch condition uses the batch field, which
                                // nothing in this method has filled yet.
                                ResultSet rsS = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rsS.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rsS.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rsS.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rsS.getString("comment"));
                                    // The expiry is checked for SQL NULL first, because
                                    // LocalDate.parse would fail on a null string; a present value
                                    // must be in ISO yyyy-MM-dd form.
                                    dpkExpiryDate.setValue(rsS.getDate("expiry_date") == null ? null : LocalDate.parse(rsS.getString("expiry_date")));
                                } else {
                                    txtRetail.clear();
                                    txtWholeSale.clear();
                                    txtComment.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // A product not on the order shows no booked quantity, whether or not
                        // prices were prefilled.
                        lblBkdQty.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Links quantity, purchase price and amount for this row before the row joins the
                // table.
                CalcPriceOrTotal calc = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                calc.applyPriceListener();
                // Re-sums the amount of every row, not just this one. Example: rows of 150.00 and
                // 75.50 give 225.50, and the total is written after each row is added, so it ends
                // at the full sum.
                txtAmount.textProperty().addListener(s -> {
                    double totalAmount = 0;
                    ObservableList<PurchaseInsertModel> data = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseInsertModel row : data) {
                        totalAmount += rv.getValuDouble(row.getAmount().getText());
                        txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
                    }
                });
                // The delete click is handed to _lambda$getOrderDetailByProduct$29 along with the
                // shared rv and formatter.
                btnDelete.setOnMouseClicked((MouseEvent event) -> {
                    _lambda$getOrderDetailByProduct$29(rv, formatter, event);
                });
                // Appends the built row to the table's own list; setItems then sets that same list
                // back on the table.
                sel.add(new PurchaseInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, lblUom, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, 0.0, btnDelete));
                tblPurchase.setItems(sel);
                // Distinct non-empty batch numbers already in stock for this product feed the
                // batch autocomplete.
                ArrayList<String> list = new ArrayList<>();
                try (java.sql.Connection con4 = dbCon.getConnection()) {
                    ResultSet rsL = dbCon.csExecuteQuery(con4, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rsL.next()) {
                        list.add(rsL.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The first callback handles the batch text; the second clears the table selection
                // and sends focus back to the barcode field.
                sql.setAutoList(txtBatch, list, batchNoAutoList, () -> {
                    // Empty batch text leaves the row unchanged.
                    if (!txtBatch.getText().isEmpty()) {
                        String product = lblProduct.getText();
                        // A batch already used for this product is rejected with an alert in the
                        // current language, and the batch field is cleared.
                        if (productWithBatchExists(product, txtBatch)) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
                            }
                            txtBatch.clear();
                        } else {
                            // Purchase price comes from the price list for this product and batch.
                            // If no entry exists, it falls back to the newest stock purchase price
                            // for the product from any batch.
                            try (java.sql.Connection con2 = dbCon.getConnection();
                                    PreparedStatement psBatchPrice = con2.prepareStatement("SELECT purchase_price FROM tbl_price_list WHERE p_id = ? and batch_no = ?")) {
                                psBatchPrice.setInt(1, productId);
                                psBatchPrice.setString(2, txtBatch.getText());
                                ResultSet rsBatchPrice = psBatchPrice.executeQuery();
                                if (rsBatchPrice.next()) {
                                    txtPurPrice.setText(formatter.getPurPriceVal(rsBatchPrice.getDouble("purchase_price")).toPlainString());
                                } else {
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        ResultSet rsLast = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rsLast.next()) {
                                            txtPurPrice.setText(formatter.getPurPriceVal(rsLast.getDouble("pur_price")).toPlainString());
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Retail, wholesale, comment and expiry come from the newest stock
                            // entry for this product and batch. Retail, wholesale and comment are
                            // cleared when there is none.
                            try (java.sql.Connection con3 = dbCon.getConnection();
                                    PreparedStatement psSales = con3.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = ? and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1")) {
                                psSales.setInt(1, productId);
                                psSales.setString(2, txtBatch.getText());
                                ResultSet rsSales = psSales.executeQuery();
                                if (rsSales.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rsSales.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rsSales.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rsSales.getString("comment"));
                                    dpkExpiryDate.setValue(rsSales.getDate("expiry_date") == null ? null : LocalDate.parse(rsSales.getString("expiry_date")));
                                } else {
                                    txtRetail.clear();
                                    txtWholeSale.clear();
                                    txtComment.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // Hides the popup on a later pulse of the FX thread, after the current
                        // selection handling has finished.
                        Platform.runLater(new Runnable() {

                            public void run() {
                                batchNoAutoList.hide();
                            }
                        });
                    }
                }, () -> {
                    tblPurchase.getSelectionModel().clearSelection();
                    txtBarcode.requestFocus();
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Column setup runs on every call, even when no product row was added.
        TableViewSerialNo views = new TableViewSerialNo();
        // Serial numbers come from a line-number cell factory rather than from a model property.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        // Each PropertyValueFactory name must match a property or getter on PurchaseInsertModel,
        // for example "batchNo" for getBatchNo; a mismatch leaves the column empty.
        clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
        clmReceivePiece.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
        clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
        clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        // Keeps the newest row in view whenever the item list changes.
        tblPurchase.getItems().addListener((ListChangeListener) (ListChangeListener.Change c) -> {
            // A ListChangeListener.Change must be advanced with next() before it is read.
            c.next();
            int size = tblPurchase.getItems().size();
            // Guards scrollTo against an empty table, where size - 1 would be -1.
            if (size > 0) {
                tblPurchase.scrollTo(size - 1);
            }
        });
    }
}
