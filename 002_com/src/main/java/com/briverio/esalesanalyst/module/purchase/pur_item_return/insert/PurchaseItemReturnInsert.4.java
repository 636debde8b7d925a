package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import one.jpro.platform.treeshowing.TreeShowing;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PurchaseItemReturnInsert {

    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtBarcode;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private TableColumn<PurchaseItemReturnInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmLocation;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmBarCode;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmProduct;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmSize;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseItemReturnInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseItemReturnInsertModel, DatePicker> clmExpiryDate;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmAvailQty;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmReceiveQty;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmAmount;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmRetailPrice;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmComment;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmTotal;
    private TableColumn<PurchaseItemReturnInsertModel, MaterialDesignIconView> clmAction;
    private TextField txtTotalAmount;

    private final Model model;
    private final DbConnection dbCon;

    /* Holder for the batch number auto-suggestion popup, shared with its listener */
    static class Ref {
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    // Builds one editable return row for productId, wires its listeners and appends it to
    // tblPurchase. A product id matching no row in tbl_product adds nothing, but the column
    // factories and auto-scroll listener are still set up.
    private void getOrderDetailByProduct(int productId) {

        final SQL sql = new SQL(model);
        final Func fn = new Func(model);
        final InputRestrict input = new InputRestrict();
        final ReturnValue rv = new ReturnValue();
        final Formatter formatter = new Formatter();

        // This is the table's own live item list, not a copy, so adding to it changes the table
        // directly.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        /* Create Dynamic Objects */
        final Label lblLocation = new Label();
        final Label lblBarcode = new Label();
        final Label lblProduct = new Label();
        final TextField txtBatch = new TextField();
        final ComboBox<String> cbxUom = new ComboBox<>();
        final TextField txtSize = new TextField();
        final DatePicker dpkExpiryDate = new DatePicker();
        dpkExpiryDate.setDisable(true);
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);
        final TextField txtPurPrice = new TextField();
        final Label lblBkdQty = new Label();
        final TextField txtRecQty = new TextField();
        final TextField txtAmount = new TextField();
        final TextField txtRetail = new TextField();
        final TextField txtWholeSale = new TextField();
        final TextField txtComment = new TextField();
        final TextField txtSalesTax = new TextField();
        final TextField txtWithholdingTax = new TextField();
        final Label lblTotal = new Label();

        getProductUom(productId, cbxUom);
        // Held in an AtomicReference so the lambdas below can read and replace the stock quantity
        // after this method returns. It stays 0 unless the without-batch stock query runs.
        AtomicReference<Double> quantity = new AtomicReference<>(0D);

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
            while (rs.next()) {

                /* Create Dynamic Objects */
                final MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));

                // A "Without Batch" product gets a disabled batch field and focus starts at
                // receive qty. Otherwise focus starts at the batch field.
                if (rs.getString("product_type").equals("Without Batch")) {
                    txtBatch.setDisable(true);
                    fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                } else {
                    fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                }

                /* Apply Inputs Restrictions - Business Logic */
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);
                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                /* Get Product Booked Qty Based On Order No - Dependent Objects */
                try (Connection con1 = dbCon.getConnection()) {
                    // The ordered quantity and price come from the order picked in cboOrderNo. If
                    // no order is selected, the concatenated value is the text "null".
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                    if (rs1.next()) {

                        lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                        txtPurPrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());

                        /* Get Product Booked Qty Based On Purchase and Order No */
                        double qty = 0D;

                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                            while (rs3.next()) {
                                qty += rs3.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Example: ordered 10 with 4 and 3 received earlier gives an available
                        // quantity of 10 - 4 - 3 = 3.
                        lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                        // When the product/quantity check fails, batch, price and available
                        // quantity are blanked so the row cannot carry stale values forward.
                        if (!compareProductQty(lblProduct.getText(), lblBkdQty.getText())) {

                            txtBatch.clear();
                            txtPurPrice.clear();
                            lblBkdQty.setText("");

                        }

                    } else {

                        // Only reached when the product is not on the selected order. The fallback
                        // lookups below run only for products without a batch.
                        if (txtBatch.isDisable()) {

                            /* Get Product Purchase Price From Price Table */
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT purchase_price FROM tbl_price_list WHERE p_id = '" + productId + "'");
                                if (rs3.next()) {
                                    txtPurPrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            /* Get Without Batch Product Records - Dependent Objects */
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT sum(quantity) as qty FROM tbl_stock WHERE product_id = '" + productId + "'");
                                if (rs3.next()) {
                                    // Also copied into quantity so the model and the size/batch
                                    // listeners see the total stock, not just the label text.
                                    quantity.set(rs3.getDouble("qty"));
                                    lblBkdQty.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            /* Get Price Table for the Product If Exists */
                            try (Connection con2 = dbCon.getConnection()) {
                                // Takes the latest stock-in style row by date and then id. The
                                // batch filter uses the disabled batch field's current text.
                                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rs6.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rs6.getString("comment"));
                                    // Reads the column as a string before parsing, which assumes
                                    // the driver returns it in ISO yyyy-MM-dd form. A null date
                                    // leaves the picker empty.
                                    dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                                } else {
                                    txtRetail.clear();
                                    txtWholeSale.clear();
                                    txtComment.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                /* Apply Event Listeners To Intercharge Amount via PurchasePrice and ReceiveQty fields */
                CalcPriceOrTotal cpt = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                cpt.applyPriceListener();

                /* Apply Event Listeners To the Following fields to calculate total */
                txtAmount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$28(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$29(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$30(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

                /* Delete table Row + Get Total */
                btnDelete.setOnMouseClicked((MouseEvent event1) -> _lambda$getOrderDetailByProduct$31(rv, formatter, event1));
                // Removes the selected row and recomputes the footer total from the remaining
                // amounts. The total field is written inside the loop, so deleting the last row
                // leaves it showing its previous value.
                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    tblPurchase.getItems().remove(selRow);
                    double totalAmount = 0D;
                    ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseItemReturnInsertModel model : sel1) {
                        totalAmount = totalAmount + rv.getValueDouble(model.getAmount().getText());
                        // Example: amounts 120.50 and 79.40 sum to 199.90, which is shown without
                        // decimals.
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                /* Apply Value Listener on size */
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$33(rv, txtSize, productId, sql, txtBatch, txtRetail, formatter, txtWholeSale, txtComment, txtPurPrice, lblBkdQty, quantity, observable, oldValue, newValue));

                /* Apply Action Listeners */
                cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$34(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                cbxUom.setValue(rs.getString("category_name"));

                // The quantity value is read once here, so the model gets the stock figure as it
                // stood when the row was built.
                sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                tblPurchase.setItems(sel);

                /* Get Unique Batch No */
                Ref ref = new Ref();
                ArrayList<String> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    // Collects the distinct non-empty batch numbers in stock for this product, for
                    // batch auto-suggestion.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The batch-field listener is attached when the field's showing state changes,
                // because the popup needs the field to be in a displayed scene.
                TreeShowing.treeShowing(txtBatch).addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> _lambda$getOrderDetailByProduct$37(ref, sql, txtBatch, list, lblProduct, productId, txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice, dpkExpiryDate, lblBkdQty, quantity, observable, oldValue, newValue));

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        /* Focus Apply On Textfields Focus Lost */
        fn.focusChangeOnTextFieldClick(txtSize, tblPurchase, "getSize");
        fn.focusChangeOnTextFieldClick(txtBatch, tblPurchase, "getBatchNo");
        fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
        fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase, "getReceiveQty");
        fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
        fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
        fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
        fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
        fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
        fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");

        // Serial numbers come from row position, so they renumber after a delete.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

        // Each column's property name must match a getter on the model, or that column renders
        // empty.
        this.clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        this.clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        this.clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        this.clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
        this.clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        this.clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
        this.clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        this.clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        // The available qty column is bound to bookedQuantity, which holds the outstanding
        // quantity worked out above.
        this.clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
        this.clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
        this.clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        this.clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
        this.clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
        this.clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        this.clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
        this.clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
        this.clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
        this.clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        // Auto Scroll To Last Row
        tblPurchase.getItems().addListener((ListChangeListener<Object>) (c) -> {
            c.next();
            if (c.wasAdded()) {
                int size = tblPurchase.getItems().size();
                if (size > 0) {
                    tblPurchase.scrollTo(size - 1);
                }
            }
        });

    }

}
