/*
 * Builds and checks the rows of a purchase-receiving table, where each row pairs a received
 * product with editable batch, expiry, price, quantity and amount fields. getPurchaseData turns
 * one result-set row into a table row by querying product details, product type, the latest
 * price-list entry for the batch, and the booked quantity on the selected order. It then wires up
 * listeners, refreshes the running total and binds the columns. compareBarcode, compareProductQty
 * and productWithBatchExists scan the same table items to detect duplicate or matching rows.
 * clearFields resets the form, reloads order numbers and, in edit mode, records a per-row snapshot
 * into the parallel arrays.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Holds the form controls and the table whose items list is shared by every method below; each
 * method reads or changes rows through tblPurchase.getItems().
 */
public class PurchaseInsert {

    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;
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
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private TextField txtTotalAmount;

    /**
     * When isEdit is true, clearFields reloads the purchase identified by editPurchaseId and
     * snapshots its rows.
     */
    public int editPurchaseId;
    public boolean isEdit;

    /**
     * Parallel arrays filled only in edit mode by clearFields: the same index in all four refers
     * to the same table row, in table order at load time. They stay null until the first edit-mode
     * reset.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String productBatch[] = null;
    LocalDate productExpiryDate[] = null;

    /**
     * Order numbers gathered elsewhere; clearFields sorts it in place and then adds only distinct
     * values to the order combo box.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();
    private Model model;
    private Trans hTrans;
    private Connection dbCon;

    // <editor-fold desc="Table Data" defaultstate="collapsed">
    private void getPurchaseData(ResultSet rs) {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // Holds the received quantity from the result set so it can be passed into the row model
        // after the database lookups.
        AtomicReference<Double> quantity = new AtomicReference<>();

        JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
        SQL sql = new SQL(model);
        Func fun = new Func(model);

        // This is the table's own items list, so adding to it puts the row in the table
        // immediately, and listeners below see the new row in the total.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        try {
            int productId = rs.getInt("product_id");
            Label lblLocation = new Label();
            Label lblBarcode = new Label();
            Label lblProduct = new Label();
            TextField txtBatchNo = new TextField();
            Label lblUom = new Label();
            DatePicker dpkExpiryDate = new DatePicker();
            // The expiry picker is set up before any value is assigned, so dates loaded later are
            // shown through that configuration.
            sql.configDatePicker(dpkExpiryDate); // Configure DatePicker
            fun.showDateOnClicked(dpkExpiryDate);

            Label lblBkdQty = new Label();

            TextField txtReturnQty = new TextField();
            TextField txtPurPrice = new TextField();
            TextField txtAmount = new TextField();
            TextField txtRetail = new TextField();
            TextField txtWholeSale = new TextField();
            TextField txtComment = new TextField();

            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            try (java.sql.Connection con = dbCon.getConnection()) {
                // Fills the four display labels from the product and unit tables; if no product
                // matches, they stay empty and the row is still added.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.location, p.p_name, u.category_name FROM "
                        + "tbl_product AS p "
                        + "INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE p.id = '" + rs.getString("product_id") + "'");

                while (rs1.next()) {
                    lblLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                    lblUom.setText(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The received quantity is written before the focus chain and listeners are set up, so
            // the field already holds its starting value.
            txtReturnQty.setText(formatter.getAmtVal(rs.getDouble("rec_qty")).toPlainString());

            // Getting Product Type
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id, p_name, barcode, category_name, product_type FROM tbl_product AS p "
                        + "LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");

                while (rs2.next()) {
                    // Products of the non-batch type get a disabled batch field, and the focus
                    // chain receives txtReturnQty where the batch-wise branch passes txtBatchNo.
                    // compareBarcode later relies on the disabled state to spot non-batch
                    // duplicates.
                    if (rs2.getString("product_type").equals(hTrans.trans("without_batch_wise"))) {
                        txtBatchNo.setDisable(true);
                        fun.swichFocues(txtBarcode,
                                new javafx.scene.control.DatePicker[] {dpkExpiryDate},
                                txtReturnQty, txtBatchNo,
                                txtPurPrice,
                                txtReturnQty,
                                txtAmount,
                                txtRetail,
                                txtWholeSale,
                                txtComment);
                    } else {
                        fun.swichFocues(txtBarcode,
                                new javafx.scene.control.DatePicker[] {dpkExpiryDate},
                                txtBatchNo, txtBatchNo,
                                txtPurPrice,
                                txtReturnQty,
                                txtAmount,
                                txtRetail,
                                txtWholeSale,
                                txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Must run before the price-list query below, because that query binds the batch
            // field's text as its parameter.
            txtBatchNo.setText(rs.getString("batch_no"));

            // Getting Retail, Wholesale, Comment and Expiry Date from price_list
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps7 = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1")) {
                // Looks up the latest Opening Stock, Purchase or Stock In entry for this product
                // and batch, ordered by date then id, newest first. If nothing is found, retail,
                // wholesale and comment are cleared but the expiry picker is left unchanged.
                ps7.setString(1, txtBatchNo.getText());
                ResultSet rs7 = ps7.executeQuery();

                if (rs7.next()) {
                    txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price")).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price")).toPlainString());
                    txtComment.setText(rs7.getString("comment"));
                    // A null expiry in the price list clears the picker rather than keeping a
                    // stale date.
                    dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                } else {
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Stored in an AtomicReference so the value can be read back when the row model is
            // built.
            quantity.set(rs.getDouble("rec_qty"));

            // Runs after the price-list lookup, so an expiry date on the purchase row itself
            // overrides the one found in the price list.
            if (rs.getString("expiry_date") != null) {
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                // Booked quantity comes from the order detail for the order selected in the combo
                // box. If the product is not on that order, the booked label stays blank.
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");

                if (rs3.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Restricts the numeric fields to floating-point input. The comment field and the
            // batch field are left unrestricted.
            input.setFloatingPointValidation(txtReturnQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);
            input.setFloatingPointValidation(txtAmount);

            sel.add(new PurchaseInsertModel(
                    productId,
                    lblLocation,
                    lblBarcode,
                    lblProduct,
                    txtBatchNo,
                    lblUom,
                    dpkExpiryDate,
                    txtPurPrice,
                    lblBkdQty,
                    txtReturnQty,
                    txtAmount,
                    txtRetail,
                    txtWholeSale,
                    txtComment,
                    quantity.get(),
                    btnDelete
            ));

            // Attached before the purchase price is written on the next line, so that first price
            // value already reaches this listener along with the quantity and amount fields.
            new CalcPriceOrTotal(txtReturnQty, txtPurPrice, txtAmount).applyPriceListener();
            txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());

            // Sums the amount text of every row, including the one just added, and writes the
            // running total after each row. For example, amounts 100 and 50.5 give 150.5,
            // formatted by getAmtVal. With no rows, the total field would be left untouched.
            double TotalAmount = 0;

            ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
            for (PurchaseInsertModel model : sel1) {
                TotalAmount += retVal.getValuDouble(model.getAmount().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
            }

            // Later edits to this row's amount are passed to a handler that receives the same
            // retVal and formatter used for the total above.
            txtAmount.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$getPurchaseData$34(retVal, formatter, observable, oldValue, newValue));

            // Deleting the row goes through a handler given the same helpers, so it can work with
            // the same total formatting.
            btnDelete.setOnMouseClicked(event -> _lambda$getPurchaseData$35(retVal, formatter, event));

            // Collects every distinct, non-empty batch number ever stocked for this product to
            // feed the batch autocomplete.
            ArrayList<String> list = new ArrayList<>();
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");

                while (rs3.next()) {
                    list.add(rs3.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // When a batch is picked from the suggestions, the popup is hidden on the FX thread.
            // The price-list query then runs again for the newly chosen batch, with the same
            // clearing behaviour when no entry matches.
            sql.setAutoList(txtBatchNo,
                    list,
                    batchNoAutoList,
                    () -> {
                        Platform.runLater(() -> batchNoAutoList.hide());

                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement ps6 = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                                        + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                                        + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1")) {
                            ps6.setString(1, txtBatchNo.getText());
                            ResultSet rs6 = ps6.executeQuery();

                            if (rs6.next()) {
                                txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                txtComment.setText(rs6.getString("comment"));
                                dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    });

            // Sets the same list back on the table and rebinds every column each time a row is
            // added. The property names must match getters on PurchaseInsertModel.
            tblPurchase.setItems(sel);
            TableViewSerialNo views = new TableViewSerialNo();
            // Serial numbers come from a cell factory rather than a model property, so they follow
            // the current row order.
            clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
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
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // </editor-fold>

    private boolean compareBarcode() {
        // Returns false and clears the barcode field only when some row has the same barcode text
        // and a disabled batch field. Batch-tracked products can therefore be scanned again, and
        // an empty table returns true.
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();

        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();

            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            } else {
                compareItems = true;
            }
        }

        return compareItems;
    }

    private boolean compareProductQty(String pName, String qty) {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();

        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getProduct().getText();
            String bkdQty = model.getBookedQuantity().getText();

            // compareItems ends true only if the loop breaks on a row whose product and booked
            // quantity both match. For rows (A, "5") and (B, "3"), calling with ("B", "3") sets
            // false at A and then true at B. An empty table also returns true because the loop
            // never runs.
            if (pName.equals(Item)) {

                // Booked quantity is compared as text, so the caller must format qty the same way
                // the label was formatted.
                if (bkdQty.equals(qty)) {
                    compareItems = true;
                    break;
                }
            }
            compareItems = false;
        }
        return compareItems;
    }

    private void clearFields(boolean status) {
        // Passing false keeps the chosen date, so only a full reset moves the date back to today.
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPurctage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtSupplierCurrentBal.clear();
        txtRemainingAmount.clear();
        // The payment method is reset to the translated cash entry rather than cleared, so the
        // combo box always holds a value after a reset.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDiscription.clear();
        // Rows are removed before the order-number reload and any edit reload, so a reloaded
        // purchase never mixes with old rows.
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        checkOrderStatus();

        // Sorting happens in place on the shared list; distinct() then keeps the first of each
        // equal value, so the combo box gets ascending unique order numbers.
        Collections.sort(orderNoList); // Sort List in ascending order
        final List<Integer> finalOrderNo = orderNoList.stream().distinct().collect(Collectors.toList()); // Remove Duplicates
        cboOrderNo.getItems().addAll(finalOrderNo);

        if (isEdit) {
            // Reloads the purchase being edited, and the loop below records what the table holds
            // afterwards.
            getPurchaseData(editPurchaseId);

            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
            // Arrays are sized to the row count after the reload, so index positions match table
            // rows one to one.
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];

            for (PurchaseInsertModel model : sel) {
                productIdArray[index] = model.getProductId();
                // The received quantity is converted to a double through ReturnValue, as the
                // running total does for amounts.
                productQtyArray[index] = rv.getValuDouble(model.getReceiveQty());
                productBatch[index] = model.getBatchNo().getText();
                productExpiryDate[index] = model.getExpiryDate().getValue();
                index++;
            }
        }
    }

    /**
     * Checks whether another row of the table already holds the same product with the same batch
     * @param product
     * @param txtBatch
     * @return Item exists or not
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        // The row whose batch field is the same object as txtBatch is skipped by reference
        // identity, so a row never matches itself.
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);

            TextField txtBatch1 = model.getBatchNo();

            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();

            if (txtBatch != txtBatch1) {
                // An empty batch never counts as a duplicate, so rows without a batch number can
                // repeat freely.
                if (!txtBatch.getText().isEmpty()) {
                    // A match needs both the product name text and the batch text to be equal.
                    // Product "Tea" with batch "B1" matches another row with "Tea" and "B1", but
                    // not one with "Tea" and "B2".
                    if (product.equals(product1) && txtBatch.getText().equals(batch)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
