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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import one.jpro.platform.treeshowing.TreeShowing;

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

    static class Ref {

        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    /**
     * Builds one editable table row from a purchase order detail row. The caller positions rs on
     * the row; the columns read are product_id, packing, sales_tax, wht_tax, uom, rec_qty,
     * batch_no, expiry_date and pur_price. Each lookup has its own connection and catch, so one
     * failed query is logged and the row is still added with that part left empty.
     */
    private void getPurchaseData(ResultSet rs) {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        AtomicReference<Double> quantity = new AtomicReference<>();
        SQL sql = new SQL(model);
        Func fun = new Func(model);
        // This is the table's own item list. Adding to it shows the row at once, and setItems
        // further down passes the same list back.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        try {
            int productId = rs.getInt("product_id");
            Label lblLocation = new Label();
            Label lblBarcode = new Label();
            Label lblProduct = new Label();
            TextField txtBatchNo = new TextField();
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            // Default size; replaced by the order row's packing below.
            txtSize.setText("1");
            DatePicker dpkExpiryDate = new DatePicker();
            // Expiry is shown only, never edited in this row.
            dpkExpiryDate.setDisable(true);
            sql.configDatePicker(dpkExpiryDate);
            fun.showDateOnClicked(dpkExpiryDate);
            Label lblBkdQty = new Label();
            TextField txtReturnQty = new TextField();
            TextField txtPurPrice = new TextField();
            TextField txtAmount = new TextField();
            TextField txtRetail = new TextField();
            TextField txtWholeSale = new TextField();
            TextField txtComment = new TextField();
            TextField txtSalesTax = new TextField();
            TextField txtWithholdingTax = new TextField();
            Label lblTotal = new Label();

            getProductUom(productId, cbxUom);
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // If several products match, the last one read sets the labels; if none, they stay
            // empty.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.location, p.p_name FROM tbl_product AS p "
                        + "WHERE p.id = '" + rs.getString("product_id") + "'");
                while (rs1.next()) {
                    lblLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            txtSize.setText(rs.getString("packing"));
            txtSalesTax.setText(formatter.getPurPriceVal((rs.getDouble("sales_tax")))
                    .toPlainString());
            txtWithholdingTax.setText(formatter.getPurPriceVal((rs.getDouble("wht_tax")))
                    .toPlainString());

            // Attached only after the packing value is written on the line above, so loading the
            // row does not fire the size handler. Typing a new size afterwards goes through
            // _lambda$getPurchaseData$39 with the batch, price and quantity fields.
            txtSize.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$getPurchaseData$39(retVal, txtSize, productId, sql, txtBatchNo, txtRetail, formatter,
                            txtWholeSale, txtComment, txtPurPrice, lblBkdQty, quantity, observable, oldValue, newValue));

            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
                while (rs1.next()) {
                    // The UOM is fixed to the order's unit and locked once found.
                    cbxUom.setValue(rs1.getString("category_name"));
                    cbxUom.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            txtReturnQty.setText(formatter.getAmtVal((rs.getDouble("rec_qty")))
                    .toPlainString());
            // products without batch skip the batch field in the focus order
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id, p_name, barcode, category_name, product_type "
                        + "FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
                while (rs2.next()) {
                    // Only the text "Without Batch" disables the batch field; any other
                    // product_type keeps it editable.
                    if (rs2.getString("product_type").equals("Without Batch")) {
                        txtBatchNo.setDisable(true);
                        // For products without batch the return quantity field takes the batch
                        // field's place in the focus order, so focus skips the disabled batch box.
                        fun.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtReturnQty, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    } else {
                        fun.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatchNo, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            txtBatchNo.setText(rs.getString("batch_no"));

            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps7 = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = ? and batch_no = ? "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1")) {
                ps7.setInt(1, productId);
                ps7.setString(2, txtBatchNo.getText());
                ResultSet rs7 = ps7.executeQuery();
                // Only the newest inward stock entry counts: Opening Stock, Purchase or Stock In,
                // newest Date first, then highest ID. Per-unit prices are scaled by the pack size,
                // e.g. sales_price 50 with size 12 gives retail 600.
                if (rs7.next()) {
                    txtRetail.setText(formatter.getAmtVal((rs7.getDouble("sales_price") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal((rs7.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    txtComment.setText(formatter.getAmtVal((rs7.getDouble("comment") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    // Expiry from the stock entry is provisional. A non-null expiry_date on the
                    // order row, set further down, replaces it.
                    dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null
                            ? null
                            : LocalDate.parse(rs7.getString("expiry_date")));
                } else {
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Must be set before the model is built below, since the constructor receives
            // quantity.get() as a plain value.
            quantity.set(rs.getDouble("rec_qty"));
            if (rs.getString("expiry_date") != null) {
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));
            }

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT qty, pur_price FROM tbl_order_detail "
                        + "WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " "
                        + "AND product_id = '" + productId + "'");

                // Only the first order_detail row for this order and product sets the booked
                // quantity. With none the label stays empty.
                if (rs3.next()) {
                    lblBkdQty.setText(formatter.getQtyVal((rs3.getDouble("qty")))
                            .toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            input.setFloatingPointValidation(txtReturnQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);
            input.setFloatingPointValidation(txtComment);
            input.setFloatingPointValidation(txtAmount);
            input.setFloatingPointValidation(txtSalesTax);
            input.setFloatingPointValidation(txtWithholdingTax);

            // Size takes a numeric key filter; the money and quantity fields take floating-point
            // validation.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatchNo, cbxUom, txtSize, dpkExpiryDate, txtPurPrice,
                    lblBkdQty, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));

            // The listener is attached before the purchase price is written, so writing the price
            // on the next line reaches it.
            CalcPriceOrTotal cpt = new CalcPriceOrTotal(txtReturnQty, txtPurPrice, txtAmount);
            cpt.applyPriceListener();
            txtPurPrice.setText(formatter.getAmtVal((rs.getDouble("pur_price")))
                    .toPlainString());

            // Summed after the new row is already in the list, so the total includes it. Empty or
            // non-numeric amounts go through getValueDouble.
            double TotalAmount = 0;

            { // total of all row amounts
                ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                for (PurchaseItemReturnInsertModel model1 : sel1) {
                    TotalAmount = TotalAmount + retVal.getValueDouble(model1.getAmount().getText());
                    // Written inside the loop; the last pass leaves the sum of all rows, shown
                    // with no decimals.
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(TotalAmount).toPlainString());
                }
            }
            // Deferred with runLater so calcTotal reads the amount after the current change and
            // other listeners have finished.
            txtAmount.textProperty().addListener((InvalidationListener) observable -> {
                Platform.runLater(()
                        -> calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal)
                );
            });

            txtSalesTax.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$getPurchaseData$42(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
            txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$getPurchaseData$43(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$getPurchaseData$44(retVal, formatter, event));
            Func fn = new Func(model);
            fn.deleteTableRow(tblPurchase, () -> {
                int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                tblPurchase.getItems().remove(selRow);

                double totalAmountForDelete = 0;
                int as = tblPurchase.getItems().size();
                for (int i = 0; i < as; i++) {
                    PurchaseItemReturnInsertModel model1 = tblPurchase.getItems().get(i);
                    totalAmountForDelete += retVal.getValueDouble(model1.getAmount().getText());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                // After the last row is removed the total shows blank rather than 0.
                if (tblPurchase.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                }
            });
            // Holds the batch autocomplete popup across calls of the showing listener, which the
            // lambda cannot reassign as a local.
            Ref ref = new Ref();
            ArrayList<String> list = new ArrayList<>();
            try (Connection con = dbCon.getConnection()) {
                // Empty batch numbers are excluded, so products stocked without batch add nothing
                // to the suggestion list.
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                while (rs3.next()) {
                    list.add(rs3.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Fires whenever the batch field enters or leaves a showing scene. The batch list is
            // read once here, not on each showing.
            TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue)
                    -> _lambda$getPurchaseData$47(ref, sql, txtBatchNo, list, productId, txtRetail, formatter, retVal,
                            txtSize, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));
            tblPurchase.setItems(sel);

            fn.focusChangeOnTextFieldClick(txtSize, tblPurchase, "getSize");
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblPurchase, "getBatchNo");
            fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
            fn.focusChangeOnTextFieldClick(txtReturnQty, tblPurchase, "getReceiveQty");
            fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
            fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
            fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
            fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
            fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
            fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");

            // Column bindings are set again for every row added; each name must match a getter on
            // PurchaseItemReturnInsertModel.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and clears the barcode box when a row with the same barcode has a disabled
     * batch field, meaning a product without batch. Products with batch may be scanned again for
     * another batch. An empty table returns true.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();
            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            }
        }
        return compareItems;
    }

    /**
     * True when some row has this product name and exactly this booked-quantity text, otherwise
     * false. The compare is on formatted text, so "5" and "5.00" differ. An empty table returns
     * true because the loop never runs.
     */
    private boolean compareProductQty(String pName, String qty) {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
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
