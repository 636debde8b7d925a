package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;

import one.jpro.platform.treeshowing.TreeShowing;

public class PurchaseInsert {
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtBarcode;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn<PurchaseInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseInsertModel, TextField> clmLocation;
    private TableColumn<PurchaseInsertModel, Label> clmBarCode;
    private TableColumn<PurchaseInsertModel, Label> clmProduct;
    private TableColumn<PurchaseInsertModel, TextField> clmSize;
    private TableColumn<PurchaseInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseInsertModel, JFXDatePicker> clmExpiryDate;
    private TableColumn<PurchaseInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseInsertModel, Label> clmBookedQuantity;
    private TableColumn<PurchaseInsertModel, TextField> clmRecQty;
    private TableColumn<PurchaseInsertModel, TextField> clmAmount;
    private TableColumn<PurchaseInsertModel, TextField> clmMargin;
    private TableColumn<PurchaseInsertModel, TextField> clmRetailPrice;
    private TableColumn<PurchaseInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<PurchaseInsertModel, TextField> clmComment;
    private TableColumn<PurchaseInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseInsertModel, Label> clmTotal;
    private TableColumn<PurchaseInsertModel, MaterialDesignIconView> clmAction;

    private TextField txtTotalAmount;

    int tableIdCounter = 1;
    private final Model model;
    private final DbConnection dbCon;

    // holder for the lazily bound batch number auto-complete popup
    static class Ref {
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    private void getPurchaseData(ResultSet rs) {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        InputRestrict input = new InputRestrict();
        AtomicReference<Double> quantity = new AtomicReference<>();
        SQL sql = new SQL(model);
        Func fun = new Func(model);
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        try {
            int productId = rs.getInt("product_id");
            TextField txtLocation = new TextField();
            Label lblBarcode = new Label();
            Label lblProduct = new Label();
            TextField txtBatchNo = new TextField();
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtPacking = new TextField("1");
            JFXDatePicker dpkExpiryDate = new JFXDatePicker();
            sql.configDatePicker(dpkExpiryDate);
            fun.showDateOnClicked(dpkExpiryDate);
            Label lblBkdQty = new Label();
            TextField txtRecQty = new TextField();
            TextField txtPurPrice = new TextField();
            TextField txtAmount = new TextField();
            TextField txtMargin = new TextField();
            // Margin is derived from the other fields, so it is kept read-only and skipped by tab
            // navigation.
            txtMargin.setEditable(false);
            txtMargin.setFocusTraversable(false);
            TextField txtRetail = new TextField();
            TextField txtWholeSale = new TextField();
            TextField txtComment = new TextField();
            TextField txtSalesTax = new TextField();
            TextField txtWithholdingTax = new TextField();
            Label lblTotal = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            getProductUom(productId, cbxUom);


            // Attached before quantity and price are loaded, so filling them from the result set
            // goes through this listener as well.
            new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

            //get product details from database
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT barcode" + ", " +
                         "location" + ", p_name FROM tbl_product WHERE id = ?")) {
                ps.setString(1, rs.getString("product_id"));
                ResultSet rs1 = ps.executeQuery();
                if (rs1.next()) {
                    txtLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Packing is set before its listener is attached at the next step, so loading it does
            // not trigger a price recalculation.
            txtPacking.setText(rs.getString("packing"));

            txtPurPrice.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            txtAmount.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            // Retail text changes recalculate the margin at once, including when the stock lookup
            // fills it; price and amount only do so on focus changes.
            txtRetail.textProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            // Tax listeners are attached before the tax fields are filled, so loading the stored
            // taxes already runs them once for this row.
            txtSalesTax.textProperty().addListener((observable, oldValue, newValue) ->
                    _lambda$getPurchaseData$54(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));
            txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) ->
                    _lambda$getPurchaseData$55(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));

            txtPacking.textProperty().addListener((observable, oldValue, newValue) ->
                    _lambda$getPurchaseData$57(rv, txtPacking, productId, sql, txtBatchNo, txtPurPrice, formatter,
                            txtRetail, txtWholeSale, txtComment, txtRecQty, lblTotal, txtMargin, observable, oldValue,
                            newValue));

            txtSalesTax.setText(formatter.getPurPriceVal(rs.getDouble("sales_tax")).toPlainString());
            txtWithholdingTax.setText(formatter.getPurPriceVal(rs.getDouble("wht_tax")).toPlainString());

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery
                        (con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
                while (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                    // The unit comes from the stored row and is locked once found; if no unit row
                    // matches, the combo box stays enabled and empty.
                    cbxUom.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            txtRecQty.setText(formatter.getAmtVal(rs.getDouble("rec_qty")).toPlainString());

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery
                        (con, "SELECT id, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN " +
                                "tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
                while (rs2.next()) {
                    // Batch-less products disable the batch field, so the focus chain starts at
                    // received quantity instead; batch products start at the batch field, which
                    // here also fills the slot that received quantity takes above.
                    if (rs2.getString("product_type").equals("Without Batch")) {
                        txtBatchNo.setDisable(true);
                        fun.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate},
                                txtRecQty, txtBatchNo, txtPurPrice, txtRecQty, txtAmount,
                                txtRetail, txtWholeSale, txtComment);
                    } else {
                        fun.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate},
                                txtBatchNo, txtBatchNo, txtPurPrice, txtRecQty, txtAmount,
                                txtRetail, txtWholeSale, txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            txtBatchNo.setText(rs.getString("batch_no"));
            txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());

            // Only the newest opening, purchase or stock-in entry for this product and batch is
            // used, newest first by date and then by id, so retail, wholesale and comment follow
            // the most recent price list.
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT pl.sales_price, " +
                        "pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON " +
                        "s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl" +
                        ".batch_no WHERE product_id = ? and batch_no = ?" +
                        " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER " +
                        "BY Date DESC , ID DESC LIMIT 1")) {
                ps.setString(1, String.valueOf(productId));
                ps.setString(2, txtBatchNo.getText());
                ResultSet rs7 = ps.executeQuery();
                if (rs7.next()) {
                    // Price list values are per single unit and are scaled by the packing size, so
                    // a sales price of 50 with packing 12 shows 600; a blank or non-numeric
                    // packing feeds rv.getValueDouble instead.
                    txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price") * rv.getValueDouble(txtPacking)).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking)).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rs7.getDouble("comment") * rv.getValueDouble(txtPacking)).toPlainString());
                    // This expiry date is only a fallback from the latest stock entry; the row's
                    // own expiry date set below overwrites it when present.
                    dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                } else {
                    // With no stock history for the batch, the price fields are left empty rather
                    // than keeping values from an earlier lookup.
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }



            // Kept as a plain number so the model holds the received quantity as it was loaded,
            // apart from later edits in the text field.
            quantity.set(rs.getDouble("rec_qty"));
            // Runs after the stock lookup so the purchase row's stored expiry date wins over the
            // one from the price list.
            if (rs.getString("expiry_date") != null) {
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));
            }

            //get booked quantity from order_details table

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery
                        (con, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " +
                                cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                // Only the first matching order line is used; with no order line for this product
                // the booked quantity label stays blank.
                if (rs3.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //input validation
            input.setFloatingPointValidation(txtRecQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);
            input.setFloatingPointValidation(txtComment);
            input.setFloatingPointValidation(txtAmount);
            input.setFloatingPointValidation(txtSalesTax);
            input.setFloatingPointValidation(txtWithholdingTax);
            txtPacking.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Each loaded row gets the next counter value, starting at 1 and never reused after a
            // delete.
            sel.add(new PurchaseInsertModel(tableIdCounter++, productId, txtLocation, lblBarcode, lblProduct, txtBatchNo, cbxUom, txtPacking, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtMargin, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));

            double totalAmount = 0;
            ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
            // The text is rewritten on every pass, so only the value after the last row matters:
            // the sum of all row amounts, shown without decimals.
            for (PurchaseInsertModel model : sel1) {
                totalAmount += rv.getValueDouble(model.getAmount().getText());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            }

            // Attached only after the row is added and the total computed, so the initial amount
            // does not pass through this listener.
            txtAmount.textProperty().addListener((observable, oldValue, newValue) ->
                    _lambda$getPurchaseData$58(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));

            //delete button work
            btnDelete.setOnMouseClicked(event -> _lambda$getPurchaseData$59(rv, formatter, event));

            Func fn = new Func(model);
            fn.deleteTableRow(tblPurchase, () -> {
                int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                // The total is rebuilt from the remaining rows rather than subtracting the removed
                // amount, so it stays consistent with the table.
                tblPurchase.getItems().remove(selRow);
                double totalAmountForDelete = 0;
                int as = tblPurchase.getItems().size();
                for (int i = 0; i < as; i++) {
                    PurchaseInsertModel model = tblPurchase.getItems().get(i);
                    totalAmountForDelete += rv.getValueDouble(model.getAmount().getText());
                }

                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                // An empty table shows a blank total instead of zero.
                if (tblPurchase.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                }
            });

            //Filling text field batch no on base on product id

            Ref ref = new Ref();
            ArrayList<String> list = new ArrayList<>();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery
                        (con, "SELECT DISTINCT(batch_no) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                while (rs3.next()) {
                    list.add(rs3.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The batch auto-complete is wired only once the field is actually in a showing scene
            // graph.
            TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) ->
                    _lambda$getPurchaseData$62(ref, sql, txtBatchNo, list, productId, txtRetail, formatter, rv,
                            txtPacking, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));

            // The same list is set back on the table so the new row and the column factories below
            // take effect together.
            tblPurchase.setItems(sel);

            //data grab from row
            fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase, "getLocation");
            fn.focusChangeOnTextFieldClick(txtPacking, tblPurchase, "getSize");
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblPurchase, "getBatchNo");
            fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
            fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase, "getReceiveQty");
            fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
            fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
            fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
            fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
            fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
            fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");


            //Add values to purchase table
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmRecQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmMargin.setCellValueFactory(new PropertyValueFactory<>("margin"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false, and clears the barcode field, only when a batch-less product with this
     * barcode is already in the table; batch products may be added again as separate rows. An
     * empty table gives true.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();
            // A disabled batch field marks a product loaded as Without Batch.
            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            }
        }
        return compareItems;
    }

    /**
     * True when some row has this product name and exactly this booked quantity text; text is
     * compared as is, so "5.00" and "5" do not match. Any earlier non-matching row is overridden
     * by a later match, because the loop stops at the first match.
     */
    private boolean compareProductQty(String pName, String qty) {
        // Stays true when the table is empty, since the loop never runs.
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getProduct().getText();
            String bkdQty = model.getBookedQuantity().getText();
            if (pName.equals(Item) && bkdQty.equals(qty)) {
                compareItems = true;
                break;
            } else {
                compareItems = false;
            }
        }
        return compareItems;
    }
}
