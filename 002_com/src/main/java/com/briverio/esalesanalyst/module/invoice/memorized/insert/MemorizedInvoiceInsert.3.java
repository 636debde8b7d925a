package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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

public class MemorizedInvoiceInsert {

    private String batchNo;
    
    private JFXTextField txtBarcode;
    
    private TableView<MemorizedInvoiceModel> tblInvoice;
    
    private TableColumn<MemorizedInvoiceModel, Integer> clmNo;
    private TableColumn<MemorizedInvoiceModel, Label> clmItemName;
    private TableColumn<MemorizedInvoiceModel, TextField> clmSize;
    private TableColumn<MemorizedInvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBatchNo;
    private TableColumn<MemorizedInvoiceModel, TextField> clmQuantity;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBonusQty;
    private TableColumn<MemorizedInvoiceModel, Label> clmQuantityAvailable;
    private TableColumn<MemorizedInvoiceModel, Label> clmPurchasePrice;
    private TableColumn<MemorizedInvoiceModel, TextField> clmPrice;
    private TableColumn<MemorizedInvoiceModel, TextField> clmTax;
    private TableColumn<MemorizedInvoiceModel, TextField> clmTaxInRs;
    private TableColumn<MemorizedInvoiceModel, TextField> clmDiscount;
    private TableColumn<MemorizedInvoiceModel, TextField> clmDiscountInRs;
    private TableColumn<MemorizedInvoiceModel, Label> clmTotal;
    private TableColumn<MemorizedInvoiceModel, Label> clmComment;
    private TableColumn<MemorizedInvoiceModel, Label> clmLocation;
    private TableColumn<MemorizedInvoiceModel, MaterialDesignIconView> clmSelectRecord;
    
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    
    private boolean isAvgPurPrice;
    
    private final Model model;
    private final DbConnection dbCon;

    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }
    
    // Adds one table row built from a stored memorized invoice line and wires up its fields.
    private void textFieldInsideTableMemorize(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // Quantity, bonus quantity and batch number as stored in the memorized line; the listeners
        // compare edits against these loaded values.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();

        try (Connection con = dbCon.getConnection()) {
            int productId = rs.getInt("p_id");
            // Second copy of the product id, passed separately to the batch-number listener.
            int finalProductId = productId;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            String category = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            String pctCode = "";
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            
            // The product id is concatenated into the SQL text. If no product row matches, the
            // labels stay empty and the sale-type, description and SRO fields stay null.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, category_name, location,"
                    + " pct_code, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category"
                    + " ON tbl_product.category = tbl_category.id WHERE id = " + productId);
            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
                category = rs1.getString("category_name");
                pctCode = rs1.getString("pct_code");
                saleType = rs1.getString("sale_type");
                description = rs1.getString("description");
                sroScheduleNo = rs1.getString("sro_schedule_no");
                sroItemSerialNo = rs1.getString("sro_item_serial_no");
            }

            getProductUom(productId, cbxUom);

            txtBatchNo.setText(rs.getString("batch_no"));
            // Registered before the stored UOM and packing are set below, so setting them fires
            // this listener and refreshes the dependent labels for the loaded row.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$7(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            // Registered before cbxUom.setValue below so that loading the stored UOM runs the
            // handler with the row's product id and size field.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$8(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // Looks up the stored UOM id's name in tbl_uom; if no row matches, the combo box keeps
            // no value.
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }
            // Set after the UOM so that the size listener runs with the UOM already chosen.
            txtSize.setText(rs.getString("packing"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());
            // Raw stored values, kept unformatted alongside the formatted text shown in the
            // fields.
            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            batchNo.set(rs.getString("batch_no"));
            
            // A non-batch product gets its batch field disabled, and the disabled state is what
            // selects the whole-product stock query below.
            if(!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                try (Connection con1 = dbCon.getConnection()) {
                    // Repeats the batch-wise check already made by the enclosing branch, so this
                    // is always true here.
                    if (productIsBatchWise(productId)) { 
                        //for show available qty in a cartoon/bulk
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'"
                                + " AND batch_no = " + sql.getPString(batchNo.get()));
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
                                // Stock is summed in base units and shown per pack. For example,
                                // 120 units with a size of 12 gives 10. The sum is grouped only by
                                // product and batch.
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                // No stock or negative stock for the batch shows as 0 rather than
                                // a negative count.
                                lblAvailable.setText("0");
                            }
                        }
                    } 
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }          
            // Here no batch filter is applied, and a non-positive sum leaves the label blank
            // instead of "0".
            if (txtBatchNo.isDisable()) {
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            try (Connection con1 = dbCon.getConnection()) {
                // Average purchase price, falling back to the last purchase price of the batch
                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0"
                        + " THEN SUM(balance) / SUM(quantity)"
                        + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                        + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "'"
                        + " AND batch_no = " + sql.getPString(txtBatchNo) + ""
                        + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)"
                        + " END AS pur_price"
                        + " FROM tbl_stock"
                        + " WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                if (rs5.next()) {
                    lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                }
            }
            try (Connection con1 = dbCon.getConnection()) {
            //Condition:  Get Last Purchase Price
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "'"
                        + " and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s"
                            + " WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In')"
                            + " AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This is the table's own backing list, so adding to it already updates the view;
            // setItems re-applies the same list.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new MemorizedInvoiceModel(
                    productId, lblBarcode, pctCode, lblItemName, category, cbxUom, txtSize,
                    txtBatchNo, txtQuantity, txtBonusQty, lblAvailable,
                    lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtTaxInRs,
                    txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation,
                    lblMrpPrice, btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));
            tblInvoice.setItems(sel);

            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);

            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            // Size accepts only numeric keystrokes, while the money and quantity fields accept
            // floating-point values.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$9(retVal,
                    formatter, observable, oldValue, newValue));

            // Effectively final copy so the lambdas can capture the sale type, which was assigned
            // inside the lookup above.
            String rowSaleType = saleType;
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$10(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, txtPrice, rowSaleType,
                    lblMrpPrice, txtTax, txtTaxInRs, txtDiscountInRs, txtDiscount, lblTotal, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            txtBonusQty.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$11(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));
            // Totals are recomputed over every row, including rows added earlier, so the header
            // totals reflect the whole table. They are only written when the table has rows.
            double totalAmount = 0;
            ObservableList<MemorizedInvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model : sel1) {
                totalAmount += retVal.getValueDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            // The price, tax and discount listeners are attached before the stored values are
            // written below, so filling those fields triggers the row total calculation.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$12(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$13(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$14(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$15(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$16(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));

            // Price is written first so the tax and discount listeners that follow compute from
            // the loaded price.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());

            // Null-checked through getString because getDouble would turn SQL NULL into 0 and
            // overwrite the field with 0.
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            if (rs.getString("discount_in_amt") != null) {
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }

            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$17(formatter,
                    retVal, observable, oldValue, newValue));

            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$textFieldInsideTableMemorize$18(retVal, formatter, event));
            // Removes the selected row and recomputes totals from the rows that remain. When the
            // table ends up empty, the total, after-charges and payable fields are cleared rather
            // than shown as 0.
            fn.deleteTableRow(tblInvoice, () -> {
                // Acts on the current selection, not on this row, so the handler serves whichever
                // row is selected.
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                tblInvoice.getItems().remove(selRow);
                double totalAmount2 = 0;
                int as = tblInvoice.getItems().size();
                for (int i = 0; i < as; i++) {
                    MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
                    totalAmount2 += retVal.getValueDouble(model.getClmTotal().getText());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount2).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount2 + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            fn.cursorSmoothScroll(tblInvoice);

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
            // The purchase-price column shows either the average cost or the last purchase price,
            // depending on the isAvgPurPrice setting.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }
            clmComment.setCellValueFactory(new PropertyValueFactory<>("lblComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));
            
            if (productIsBatchWise(productId)) {
                Ref ref = new Ref();   
                final ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    // Offers only non-empty batches that currently hold positive stock, each shown
                    // with its quantity.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "'"
                            + " AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // When the stored batch shows no stock, it is still added with quantity 0 so the
                // loaded batch remains selectable.
                if (retVal.getValueDouble(lblAvailable) == 0.0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    list.add(sql.getListItem(lblBatchNo, lblQty));
                }
                // The batch popup is set up when the field becomes part of a showing scene,
                // because the popup needs the field attached to a window.
                TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableMemorize$21(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        txtDiscountInRs, lblMrpPrice, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId,
                        lblItemName, txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, observable,
                        oldValue, newValue));
            }
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
