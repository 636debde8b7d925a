/*
 * Builds one editable row of a purchase-receiving grid for a product entered against the purchase
 * order chosen in cboOrderNo. getOrderDetailByProduct creates that row's own input controls and
 * fills them from the product record. It uses the order's booked quantity and price, minus what
 * earlier purchases already received, or falls back to price-list and latest-stock values when the
 * product is not on the order. It then wires the amount calculation, a running grand total, a
 * delete icon and a batch-number autocomplete, appends the row and binds every column. The grid,
 * its columns, cboOrderNo, txtBarcode, txtTotalAmount, model, hTrans, alerts and dbCon are all
 * read during the call, so they must be assigned before it runs.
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
import javafx.beans.InvalidationListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * Holds the grid, its columns, the order selector, the barcode and total fields, and the shared
 * language model, translator, alert and connection helpers that the row builder reads.
 */
public class PurchaseInsert  {

    /**
     * Its selected item is bound as the order_no parameter of both the order-detail and
     * purchase-detail queries, so a row reflects whichever order is selected at the moment the
     * product is added.
     */
    private JFXComboBox cboOrderNo;

    /**
     * Passed as the first control of each row's focus chain, and it gets focus back when the batch
     * autocomplete's second callback runs, ready for the next scan.
     */
    private JFXTextField txtBarcode;
    /**
     * Its item list is the same list the row builder appends to and that every amount listener
     * sums for the grand total.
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
     * Overwritten with the sum of all rows' amounts whenever any single row's amount text changes.
     */
    private TextField txtTotalAmount;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    // Adds a row for the product to the purchase grid, filled with its booked quantity, prices and batch list.
    private void getOrderDetailByProduct(int productId) {
        // Each call creates a fresh set of controls and helpers, so every row owns its fields,
        // listeners and autocomplete popup, and no state is shared between rows except through the
        // table's item list.
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();

        // This is the table's live item list, so adding to it puts the row straight into the grid.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        Label lblLocation = new Label();

        Label lblBarcode = new Label();

        Label lblProduct = new Label();

        TextField txtBatch = new TextField();

        Label lblUom = new Label();

        DatePicker dpkExpiryDate = new DatePicker();
        // The expiry picker is configured through the SQL helper and set to open when clicked,
        // before any value is loaded into it.
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);


        TextField txtPurPrice = new TextField();

        Label lblBkdQty = new Label();

        TextField txtRecQty = new TextField();

        TextField txtAmount = new TextField();

        TextField txtRetail = new TextField();

        TextField txtWholeSale = new TextField();

        TextField txtComment = new TextField();

        // The loop body runs once per product row returned; each pass reuses the controls created
        // above. If no product matches the id, no row is added, but the columns are still bound
        // below.
        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
            while (rs.next()) {

                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                lblUom.setText(rs.getString("category_name"));

                // The stored product type is compared with the translated text for the key
                // without_batch_wise. Matching products get a disabled batch field and a focus
                // chain that starts at received quantity rather than batch. The disabled state is
                // later read back as the sign of a non-batch product.
                if (rs.getString("product_type").equals(hTrans.trans("without_batch_wise"))) {
                    txtBatch.setDisable(true);
                    fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[] {dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                } else {
                    fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[] {dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                }

                // Received quantity and the three price fields accept only floating-point input;
                // amount and comment are left unrestricted.
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);

                try(java.sql.Connection con1 = dbCon.getConnection()) {
                    // Reads the ordered quantity and agreed purchase price for this product on the
                    // selected order; only the first matching line is used.
                    PreparedStatement ps1 = con1.prepareStatement("SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = ? AND product_id = ?");
                    ps1.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                    ps1.setInt(2, productId);
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                        txtPurPrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());

                        // Sums the quantity already received for this order and product across all
                        // earlier purchase lines, starting from zero when none exist.
                        double qty = 0;
                      try(java.sql.Connection con2 = dbCon.getConnection()) {
                          PreparedStatement ps3 = con2.prepareStatement("SELECT rec_qty FROM tbl_purchase_detail where order_no = ? AND product_id = ?");
                          ps3.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                          ps3.setInt(2, productId);
                          ResultSet rs3 = ps3.executeQuery();
                          while (rs3.next()) {
                              qty += rs3.getDouble("rec_qty");
                          }
                      } catch (SQLException ex) {
                          Logger
                              .getLogger(getClass().getName())
                              .log(Level.SEVERE, null, ex);
                      }
                        // Booked quantity becomes ordered minus already received, reparsed from
                        // the label's formatted text. For example, ordered 100 with earlier
                        // receipts of 30 and 20 shows 50.
                        lblBkdQty.setText(formatter.getQtyVal(rv.getValuDouble(lblBkdQty.getText()) - qty).toPlainString());

                        // When compareProductQty returns false, batch, purchase price and booked
                        // quantity are blanked; the row is still added afterwards.
                        if (!compareProductQty(lblProduct.getText(), lblBkdQty.getText())) {
                            txtBatch.clear();
                            txtPurPrice.clear();
                            lblBkdQty.setText("");
                        }

                    } else {
                        // For a product not on the order, only non-batch products get fallback
                        // values; batch products wait for a batch to be chosen in the
                        // autocomplete.
                        if (txtBatch.isDisable()) {
                            try(java.sql.Connection con2 = dbCon.getConnection()) {

                                // Takes the purchase price from the first price-list row for the
                                // product id.
                                ResultSet rs3 = dbCon.csExecuteQuery(con2,"SELECT purchase_price FROM tbl_price_list WHERE p_id = '" + productId + "'");
                                if (rs3.next()) {
                                    txtPurPrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger
                                    .getLogger(getClass().getName())
                                    .log(Level.SEVERE, null, ex);
                            }

                            try(java.sql.Connection con2 = dbCon.getConnection()) {
                                // Retail, wholesale, comment and expiry come from the newest
                                // opening-stock, purchase or stock-in entry for this product and
                                // the batch field's current text, ordered by date and then id.
                                PreparedStatement ps6 = con2.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id" +
                                    " AND s.batch_no = pl.batch_no" +
                                    " AND s.batch_no = pl.batch_no" +
                                    " WHERE product_id = ? and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                ps6.setInt(1, productId);
                                ps6.setString(2, txtBatch.getText());
                                ResultSet rs6 = ps6.executeQuery();
                                if (rs6.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rs6.getString("comment"));
                                    // The expiry value is read as text and parsed with
                                    // LocalDate.parse, which expects ISO yyyy-MM-dd form; a null
                                    // date leaves the picker empty.
                                    dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                                } else {
                                    // With no stock entry, the text fields are cleared, but the
                                    // expiry picker keeps whatever value it had.
                                    txtRetail.clear();
                                    txtWholeSale.clear();
                                    txtComment.clear();
                                }
                            } catch (SQLException ex) {
                                Logger
                                    .getLogger(PurchaseInsert.class.getName())
                                    .log(Level.SEVERE, null, ex);
                            }
                        }
                        // A product not on the order has no booked quantity, so the label is blank
                        // whether or not prices were found.
                        lblBkdQty.setText("");
                    }

                } catch (SQLException ex) {
                    Logger
                        .getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
                }

                // Links the received quantity, purchase price and amount fields of this row
                // through a listener object from the helper package.
                new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

                // Every row adds its own listener, and each one re-sums the amounts of all rows,
                // not just its own. For rows of 120.50 and 79.50 the total becomes 200. The field
                // is set inside the loop, so with an empty list it keeps its previous value.
                txtAmount.textProperty().addListener((InvalidationListener) observable -> {
                    double totalAmount = 0;
                    ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseInsertModel model : sel1) {
                        totalAmount += rv.getValuDouble(model.getAmount().getText());
                        txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
                    }
                });


                // The delete icon's click handling is delegated to a separate method that receives
                // this row's value reader and formatter.
                btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$getOrderDetailByProduct$27(rv, formatter, event));

                // The constructor argument order must match PurchaseInsertModel's fields, because
                // the column bindings below read those fields by property name.
                sel.add(new PurchaseInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, lblUom, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, btnDelete));

                // Sets the table's items to its own list, which already holds the new row.
                tblPurchase.setItems(sel);

                ArrayList<String> list = new ArrayList<>();

                try(java.sql.Connection con1 = dbCon.getConnection()) {
                        // Collects the distinct, non-empty batch numbers this product has in stock
                        // as suggestions for the batch autocomplete.
                        ResultSet rs3 = dbCon.csExecuteQuery(con1,"SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                        while (rs3.next()) {
                            list.add(rs3.getString("batch_no"));
                        }
                } catch (SQLException ex) {
                    Logger
                        .getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
                }

                // The first callback runs when a batch is entered or picked and the field is not
                // empty. A batch already used for this product in the grid raises an error in
                // English or in Urdu, depending on the language name, and clears the field.
                // Otherwise, prices and details are loaded for that batch.
                sql.setAutoList(txtBatch, list, batchNoAutoList, () -> {
                    if (!txtBatch.getText().isEmpty()) {
                        String product = lblProduct.getText();

                        if (productWithBatchExists(product, txtBatch)) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                            } else {
                                alerts.showErrorAlertUrdu("","ایک ہی بیچ نمبر دوبارہ شامل نہیں کر سکتے ہیں۔");
                            }
                            txtBatch.clear();
                        } else {
                            try(java.sql.Connection con21 = dbCon.getConnection()) {
                                // The purchase price comes first from the price list for this
                                // product and batch. If there is none, it comes from the newest
                                // stock entry for the product with a non-null price, whatever its
                                // batch.
                                PreparedStatement ps4 = con21.prepareStatement("SELECT purchase_price FROM tbl_price_list WHERE p_id = ? and batch_no = ?");
                                ps4.setInt(1, productId);
                                ps4.setString(2, txtBatch.getText());
                                ResultSet rs4 = ps4.executeQuery();
                                if (rs4.next()) {
                                    txtPurPrice.setText(formatter.getAmtVal(rs4.getDouble("purchase_price")).toPlainString());
                                } else {
                                    try(java.sql.Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs11 = dbCon.csExecuteQuery(con3,"SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs11.next()) {
                                            txtPurPrice.setText(formatter.getAmtVal(rs11.getDouble("pur_price")).toPlainString());
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            try(java.sql.Connection con21 = dbCon.getConnection()) {
                                // Refreshes retail, wholesale, comment and expiry from the newest
                                // stock-in style entry for the chosen batch, the same lookup that
                                // non-batch products get when the row is built.
                                PreparedStatement ps61 = con21.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id" +
                                    " AND s.batch_no = pl.batch_no" +
                                    " AND s.batch_no = pl.batch_no" +
                                    " AND s.batch_no = pl.batch_no" +
                                    " WHERE product_id = ? and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                ps61.setInt(1, productId);
                                ps61.setString(2, txtBatch.getText());
                                ResultSet rs61 = ps61.executeQuery();
                                if (rs61.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rs61.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rs61.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rs61.getString("comment"));
                                    dpkExpiryDate.setValue(rs61.getDate("expiry_date") == null ? null : LocalDate.parse(rs61.getString("expiry_date")));

                                } else {
                                    txtRetail.clear();
                                    txtWholeSale.clear();
                                    txtComment.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // Hiding is queued on the FX thread so the popup closes after the current
                        // selection event finishes.
                        Platform.runLater(batchNoAutoList::hide);
                    }
                }, () -> {
                    // The second callback drops the grid selection and sends focus back to the
                    // barcode field for the next product.
                    tblPurchase.getSelectionModel().clearSelection();
                    txtBarcode.requestFocus();
                });

            }
        } catch (SQLException ex) {
            Logger
                .getLogger(getClass().getName())
                .log(Level.SEVERE, null, ex);
        }

        // Columns are rebound on every call. Each PropertyValueFactory name must match a property
        // or getter on PurchaseInsertModel, for example batchNo resolves to batchNoProperty() or
        // getBatchNo(), or that column shows empty cells.
        TableViewSerialNo views = new TableViewSerialNo();
        clmSrNo.setCellFactory(views. new LineNumbersCellFactory());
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

        // A new listener is added on each call, so after three rows three listeners all scroll to
        // the last row. With five rows, each scrolls to index 4.
        tblPurchase.getItems().addListener((ListChangeListener<PurchaseInsertModel>) c -> {
            c.next();
            int size = tblPurchase.getItems().size();
            if (size > 0) tblPurchase.scrollTo(size - 1); // Scroll to last item
        });
    }


}
