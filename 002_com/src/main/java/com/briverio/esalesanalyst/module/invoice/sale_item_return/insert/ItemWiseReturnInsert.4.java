package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class ItemWiseReturnInsert {

    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBarcode;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private TableColumn<ItemWiseReturnModel, Integer> clmNo;
    private TableColumn<ItemWiseReturnModel, Label> clmItemName;
    private TableColumn<ItemWiseReturnModel, TextField> clmSize;
    private TableColumn<ItemWiseReturnModel, ComboBox<String>> clmUom;
    private TableColumn<ItemWiseReturnModel, TextField> clmBatchNo;
    private TableColumn<ItemWiseReturnModel, TextField> clmQuantity;
    private TableColumn<ItemWiseReturnModel, TextField> clmBonusQty;
    private TableColumn<ItemWiseReturnModel, Label> clmQuantityAvailable;
    private TableColumn<ItemWiseReturnModel, Label> clmPurchasePrice;
    private TableColumn<ItemWiseReturnModel, TextField> clmPrice;
    private TableColumn<ItemWiseReturnModel, TextField> clmTax;
    private TableColumn<ItemWiseReturnModel, TextField> clmTaxInRs;
    private TableColumn<ItemWiseReturnModel, TextField> clmDiscount;
    private TableColumn<ItemWiseReturnModel, TextField> clmDiscountInRs;

    private TableColumn<ItemWiseReturnModel, Label> clmTotal;
    private TableColumn<ItemWiseReturnModel, Label> clmComment;
    private TableColumn<ItemWiseReturnModel, Label> clmLocation;
    private TableColumn<ItemWiseReturnModel, MaterialDesignIconView> clmSelectRecord;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private boolean isAvgPurPrice;
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    /**
     * Builds one return row for the scanned barcode and appends it to the invoice table, or, when
     * productWithoutBatchExists() reports the product already present, adds one to the quantity of
     * every row whose barcode matches instead of adding a new row.
     */
    private void textFieldInsideTable(String barcode) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        if (!productWithoutBatchExists()) {
            // Stays 0 when no product matches the barcode; the later stock, price and UOM queries
            // then run against product id 0 and the row is still added with an empty name.
            int productId = 0;
            String SaleType = null;
            String description = null;
            String SroScheduleNo = null;
            String SroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            // Size starts at 1 so a new row counts one base unit until the UOM listener changes
            // it.
            txtSize.setText("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            // Tax in Rs is derived from the tax percent by the row listeners, so it is never typed
            // in directly.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            String PctCode = "";
            // <editor-fold defaultstate="collapsed" desc="get Product Detail">
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con,
                        "SELECT id, p_name, tax, location, pct_code, flat_discount_per, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category"
                        + " ON tbl_product.category = tbl_category.id WHERE barcode = " + sql.getPString(barcode));
                // Only the first matching product is used if more than one shares the barcode.
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    lblLocation.setText(rs.getString("location"));
                    // The null check keeps an empty tax cell blank instead of showing a zero rate.
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    PctCode = rs.getString("pct_code");
                    // With FBR integration on, the category flat discount is not prefilled, and
                    // both discount fields are disabled below, so no discount can be entered for
                    // the row.
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    SaleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    SroScheduleNo = rs.getString("sro_schedule_no");
                    SroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }
            // </editor-fold>
            getProductUom(productId, cbxUom);
            // A disabled batch field marks the row as non-batch; the stock and price block below
            // keys on isDisable() rather than calling productIsBatchWise() again.
            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // When searching by batch number, the batch typed in the search (batchNo) is
                // filled in, but only if that product and batch pair is not already in the table
                // and the batch has stock rows.
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    // If the pair is already in the table, the row is still added but with an
                    // empty batch and no stock or price filled in.
                    if (!productAndBatchExistsInTable()) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId
                                    + "' AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no");
                            if (rs.next()) {
                                txtBatchNo.setText(batchNo);
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty,
                                        txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else {
                    // When searching by barcode, the first batch the grouped query returns is
                    // preselected; its order is whatever the database gives for GROUP BY batch_no.
                    if (!productExistsInTable()) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY batch_no");
                            if (rs.next()) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty,
                                        txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            // Non-batch products get their available quantity and prices here, summed over all
            // batches of the product.
            if (txtBatchNo.isDisable()) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    // SUM without GROUP BY yields exactly one row, so this loop body runs once,
                    // even when there is no stock (qty is then NULL and reads as 0).
                    while (rs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con1,
                                    "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p.mrp"
                                    + " FROM tbl_price_list AS p WHERE p_id = '" + productId + "'");
                            if (rs4.next()) {
                                // The sale price column depends on the invoice type: retail uses
                                // sales_price, "comment" uses the comment column, and any other
                                // type uses whole_sale_price.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                                } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                                }
                                lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con1 = dbCon.getConnection()) {
                            // Average purchase price: total balance divided by total quantity when
                            // both are positive, e.g. balance 500 over quantity 20 gives 25. With
                            // positive balance but no positive quantity, the whole balance is
                            // used; otherwise it falls back to the latest positive pur_price for
                            // the batch.
                            ResultSet rs5 = dbCon.csExecuteQuery(con1,
                                    "SELECT "
                                    + "CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) "
                                    + "END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs5.next()) {
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The purchase price comes from the price list for this product and batch. If there is
            // none, it uses the newest pur_price from an incoming stock movement (opening stock,
            // purchase or stock in), ordered by date and then id.
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con1,
                        "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1,
                            "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "'"
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Lambdas need effectively final copies of productId, which is reassigned above.
            int finalProductId1 = productId;
            int finalProductId2 = productId;
            // Changing the size recalculates stock, prices and purchase price for the row.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$23(retVal,
                    txtSize, finalProductId1, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, finalProductId2, lblAvgPurchasePrice, observable, oldValue, newValue));
            // Choosing a UOM updates the size field for this product.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$24(sql,
                    cbxUom, finalProductId1, txtSize, observable, oldValue, newValue));
            // DEFAULT UOM
            String BillingDefaultUOM = "";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rs1.next()) {
                    BillingDefaultUOM = rs1.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            String uomColumn = "";
            // These setting values are compared as literal English strings, not as translated
            // text.
            if (BillingDefaultUOM.equals("Retail (Sec Unit), Wholesale (Base Unit)")) {
                // In the mixed mode, retail invoices default to the secondary unit and every other
                // invoice type defaults to the base unit.
                if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                    uomColumn = "sec_unit";
                } else {
                    uomColumn = "uom";
                }
            } else if (BillingDefaultUOM.equals("Secondary Unit")) {
                uomColumn = "sec_unit";
            } else {
                uomColumn = "uom";
            }
            try (Connection con = dbCon.getConnection()) {
                // The column name is concatenated into the SQL, which is only sound because
                // uomColumn is always one of the two literals set above.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rs1.next()) {
                    // Setting the value fires the UOM listener registered above, so that listener
                    // must be added before this line.
                    cbxUom.setValue(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax,
                    txtDiscount, txtDiscountInRs);
            // Items are added to the table's own list, so the following setItems call passes the
            // same list back.
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(productId, lblBarcode, PctCode, lblItemName, cbxUom, txtSize, txtBatchNo, txtQuantity, txtBonusQty,
                    lblAvailable, retVal.getValueDouble(lblAvailable), lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax,
                    txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation, lblMrpPrice, btnDelete,
                    SaleType, description, SroScheduleNo, SroItemSerialNo));
            tblInvoice.setItems(sel);
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            // <editor-fold defaultstate="collapsed" desc="Set Listener on TableColumn">
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
            int productIdFinal = productId;
            String rowSaleType = SaleType;
            // The quantity listener has to be registered before the default quantity is set, so
            // that setting it computes the row total.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$25(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // A quantity of 1 is prefilled only when an available stock figure was found. An empty
            // label leaves the quantity blank and the total empty.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            // </editor-fold>
            double totalAmount = 0;
            ObservableList<ItemWiseReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : sel1) {
                totalAmount += (retVal.getValueDouble(model.getClmTotal()));
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            txtPrice.textProperty().addListener((observable, oldValue, newValue4) -> _lambda$textFieldInsideTable$26(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            // MRP changes also recalculate the row total, because the rate may depend on the row's
            // sale type and MRP.
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue4) -> _lambda$textFieldInsideTable$27(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            txtTax.textProperty().addListener((observable, oldValue, newValue4) -> _lambda$textFieldInsideTable$28(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            txtDiscount.textProperty().addListener((observable, oldValue, newValue4) -> _lambda$textFieldInsideTable$29(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue4));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue4) -> _lambda$textFieldInsideTable$30(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue4));
            // Each added row registers another charges listener and another table-list listener,
            // so these handlers pile up once for every row added.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$31(formatter,
                    retVal, observable, oldValue, newValue));
            lblTotal.textProperty().addListener((observable, oldValue4, newValue4) -> _lambda$textFieldInsideTable$32(retVal,
                    formatter, observable, oldValue4, newValue4));
            btnDelete.setOnMouseClicked((MouseEvent event1) -> _lambda$textFieldInsideTable$33(retVal, formatter, event1));
            // <editor-fold defaultstate="collapsed" desc="Delete row from table">
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                // Throws if nothing is selected, because getSelectedIndex() is then -1.
                tblInvoice.getItems().remove(selRow);
                double sumTotal = 0.0;
                int as1 = tblInvoice.getItems().size();
                for (int i = 0; i < as1; i++) {
                    ItemWiseReturnModel model1 = tblInvoice.getItems().get(i);
                    sumTotal += (retVal.getValueDouble(model1.getClmTotal()));
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(sumTotal).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(sumTotal + retVal.getValueDouble(txtCharges)).toPlainString());
                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends ItemWiseReturnModel> c) -> {
                // Only the first change in the batch is checked. Any add scrolls to the last row
                // so the new item stays visible.
                c.next();
                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });
// </editor-fold>
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            //Set Value Factory in TableView
            clmNo.setCellFactory(new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            // The purchase price column shows either the average purchase price or the last
            // purchase price, depending on isAvgPurPrice.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));

            // <editor-fold defaultstate="collapsed" desc="Search By Batch No Checking">
            if (productIsBatchWise(productId)) {
                try (Connection con = dbCon.getConnection()) {
                    int finalProductId = productId;
                    // Ref holds the popup so the showing listener can create it lazily and reuse
                    // it.
                    Ref ref = new Ref();
                    ArrayList<AnchorPane> list = new ArrayList<>();
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '"
                            + productId + "' AND batch_no != '' GROUP BY batch_no");
                    while (rs.next()) {
                        Text lblBatchNo = new Text(rs.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$37(ref,
                            sql, txtBatchNo, list, productIdFinal, lblItemName, lblAvailable, txtQuantity, txtBonusQty,
                            txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice, finalProductId,
                            lblPurchasePrice, formatter, retVal, observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else {
            int as = tblInvoice.getItems().size();
            for (int i = 0; i < as; i++) {
                ItemWiseReturnModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    // The increment adds 1 to the current quantity, so an empty quantity becomes
                    // 1.0.
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        }
    }
}
