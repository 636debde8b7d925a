package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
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

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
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

    private String batchNo;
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
    private final DbConnection dbCon;

    /**
     * This is a mutable holder, so the listener can create and keep the popup across calls even
     * though the captured reference itself is final.
     */
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    // Builds one row of the return invoice table from the given record: loads product and stock
    // details, fills the row's cells, wires up the change listeners and column factories.
    private void textFieldInsideTableInvoice(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // These are atomic holders so the listeners can read, and later replace, the row's
        // original quantity, bonus quantity and batch, even though lambdas can capture only
        // effectively final locals.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();
        try (Connection con = dbCon.getConnection()) {
            int productId = rs.getInt("product_id");
            // This is an effectively final copy of the product id, handed to the batch listener.
            int finalProductId = productId;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;

            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            ComboBox<String> cbxUom = new ComboBox<>();
            // The size starts at "1" so that the available-quantity division above gives base
            // units until the stored packing is applied.
            TextField txtSize = new TextField("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            // Tax in amount is derived from the tax percentage by the listeners, so it cannot be
            // edited directly.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            
            
            // This starts as an empty string so the row model gets a value even when no product
            // row is found.
            String pctCode = "";
            
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT p_name, barcode, location, pct_code, sale_type, sro_schedule_no, description, sro_item_serial_no "
                            + "FROM tbl_product WHERE id = " + productId);
            // When the product id matches no product, the labels stay empty and the sale type,
            // description and SRO fields stay null.
            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
                pctCode = rs1.getString("pct_code");
                saleType = rs1.getString("sale_type");
                description = rs1.getString("description");
                sroScheduleNo = rs1.getString("sro_schedule_no");
                sroItemSerialNo = rs1.getString("sro_item_serial_no");
            }

            getProductUom(productId, cbxUom);
            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());

            // These hold the quantities and batch as loaded, apart from the editable text fields.
            // The quantity is also passed into the row model as its original value.
            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            batchNo.set(rs.getString("batch_no"));

            // START --- Get Available Qty
            if (productIsBatchWise(productId) == false) {//Product is not batch wise
                // Batch-wise status is read again where it is needed. Disabling the field here
                // also marks the row as non-batch for the stock query below.
                txtBatchNo.setDisable(true);
            } else {//Batch wise
                try (Connection con1 = dbCon.getConnection()) {
                    if (productIsBatchWise(productId)) {//Batch wise
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty "
                                + "FROM tbl_stock as s "
                                + "WHERE product_id = '" + productId + "' "
                                + "AND batch_no = " + sql.getPString(batchNo.get()));
                        // SUM with no GROUP BY returns a single row. A null sum reads as 0 and
                        // shows "0".
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
                                // Stock is kept in base units, so the sum is divided by the pack
                                // size to show whole packs. For example, 120 units at a pack size
                                // of 12 shows 10.
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                lblAvailable.setText("0");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // This depends on line 145 having run first. A disabled batch field is the only signal
            // here that the product is not batch-wise. When the summed stock is not above zero,
            // this branch leaves the label empty rather than writing "0".
            if (txtBatchNo.isDisable()) {//Non batch wise.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty "
                            + "FROM tbl_stock as s "
                            + "WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // END --- Available Stock
            // START --- Get Average Purchase price from DB.
            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            // END --- Get Average Purchase price from DB.
            // START --- Get Purchase price from price list, or else from latest stock entry.
            try (Connection con1 = dbCon.getConnection()) {
                // The list price for this product and batch is preferred. Only when no price-list
                // row exists does the code fall back to the stock ledger.
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.comment, p.mrp "
                        + "FROM tbl_price_list AS p WHERE p.p_id = '" + productId + "' "
                        + "AND p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                    // The comment column is read as a number and formatted as an amount.
                    lblComment.setText(formatter.getAmtVal(rs3.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                } else {
                    // The fallback takes the newest purchase-type stock entry that has a price.
                    // Ties on date are broken by the highest id.
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price "
                            + "FROM tbl_stock AS s WHERE product_id = '" + productId + "' "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC LIMIT 1");
                    // If neither source has a price, the purchase price label stays empty.
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // END --- Get Purchase price from price list, or else from latest stock entry.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$9(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            // This listener is attached before the unit is selected, so selecting the row's stored
            // unit fires it.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$10(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // The pack size is set only after its listener is attached, so the listener runs once
            // for the loaded row and refreshes the available quantity and the prices for that
            // size.
            txtSize.setText(rs.getString("packing"));
            // The stored unit id is resolved to its name, and the combo box is set to that name.
            // If no unit matches, the combo box keeps its empty value.
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }

            // Rows are appended to the table's existing item list, so each call adds one row
            // without removing earlier ones.
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(productId, lblBarcode, pctCode, lblItemName, cbxUom, txtSize,
                    txtBatchNo, txtQuantity, txtBonusQty, lblAvailable, quantity.get(), lblAvgPurchasePrice, lblPurchasePrice,
                    txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation, lblMrpPrice, btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));
            tblInvoice.setItems(sel);

            // The order of fields given here sets the order in which focus moves across a row,
            // starting from the barcode field.
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount, txtDiscountInRs);
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            // The size field accepts only the numeric key filter, while the money and quantity
            // fields accept decimals.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$11(retVal,
                    formatter, observable, oldValue, newValue));
            // This is an effectively final copy of the sale type, because saleType is reassigned
            // above and could not be captured by the listeners directly.
            String rowSaleType = saleType;
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$12(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // START --- Calculate and set overall total.
            double totalAmount = 0;
            // The invoice total is rebuilt from every row's total. The text fields are rewritten
            // on each pass, so the last pass leaves the full sum. If the table has no rows, both
            // fields keep their previous text.
            ObservableList<ItemWiseReturnModel> sel1 = (ObservableList<ItemWiseReturnModel>) tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : sel1) {
                totalAmount += retVal.getValueDouble(model.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                // The amount after charges is the item total plus the charges field. For example,
                // rows of 500 and 250 with charges of 50 give 750 and 800.
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            // END --- Calculate and set overall total.

            // START ---- Listen change in Price text field.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$13(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in Price text field.
            
            // START ---- Listen change in MRP Price label.
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$14(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in MRP Price label.
            
            // START ---- Listen change in Tax text field.
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$15(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in Tax text field.
            
            // START ---- Listen change in Discount text field.
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$16(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            // END ---- Listen change in Discount text field.
            
            // START ---- Listen change in Discount in Rs text field.
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$17(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));
            // END ---- Listen change in Discount in Rs text field.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            // These fields are written only after all their listeners are attached, so each write
            // recomputes the row total. NULL columns are skipped because getDouble would turn them
            // into 0. Those fields then stay empty instead of showing a zero.
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            if (rs.getString("discount_in_amt") != null) {
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }
            
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$18(formatter,
                    retVal, observable, oldValue, newValue));
            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$textFieldInsideTableInvoice$19(retVal, formatter, event));
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow;
                selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                tblInvoice.getItems().remove(selRow);
                // START --- Calculate and set overall total.
                double totalAmount1 = 0;
                // After a row is removed, the totals are summed again over the remaining rows.
                // When the table becomes empty, the total, after-charges and payable fields are
                // cleared instead of showing zero.
                int as = tblInvoice.getItems().size();
                for (int i = 0; i < as; i++) {
                    ItemWiseReturnModel model = (ItemWiseReturnModel) tblInvoice.getItems().get(i);
                    totalAmount1 += retVal.getValueDouble(model.getClmTotal());

                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
                // END --- Calculate and set overall total.
            });
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            clmNo.setCellFactory(new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));
            // One column shows either the average purchase price or the list or latest purchase
            // price, depending on the setting.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            }
            // This property name has no "clm" prefix, unlike the other columns. The model must
            // expose a matching getter for the column to show values.
            clmComment.setCellValueFactory(new PropertyValueFactory("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInRs"));

            if (productIsBatchWise(productId)) {//If Batch wise then set batch list.
                Ref ref = new Ref();
                ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM "
                            + "tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The row's own batch is added with a zero quantity when no stock is available, so
                // it can still be picked from the list.
                if (retVal.getValueDouble(lblAvailable) == 0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    list.add(sql.getListItem(lblBatchNo, lblQty));
                }

                // The batch popup is wired up when the field starts or stops being shown in the
                // scene, not when the row is built. The popup is kept in the shared holder so
                // later calls can reach it.
                TreeShowing.treeShowing(txtBatchNo).addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$22(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        lblMrpPrice, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId, lblItemName,
                        txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, observable, oldValue,
                        newValue));

            }// If Batch wise then set batch list. (END)
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Fills the combo box with the product's base unit and secondary unit.
    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p "
                            + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                            + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.id = " + productId);
            if (rs.next()) {
                // Both units come from LEFT JOINs. A product without a secondary unit adds a null
                // entry alongside its base unit. Items are only ever appended, so a second call
                // would list the units twice.
                cbxUom.getItems().addAll(new String[]{rs.getString("baseUnit"), rs.getString("secUnit")});
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
