package com.briverio.esalesanalyst.module.invoice.detail.insert;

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

public class InvoiceInsert {

    private JFXTextField txtBarcode;

    private TableView<InvoiceModel> tblInvoice;
    private TableColumn<InvoiceModel, Integer> clmNo;
    private TableColumn<InvoiceModel, Label> clmItemName;
    private TableColumn<InvoiceModel, TextField> clmSize;
    private TableColumn<InvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<InvoiceModel, TextField> clmBatchNo;
    private TableColumn<InvoiceModel, TextField> clmQuantity;
    private TableColumn<InvoiceModel, TextField> clmBonusQty;
    private TableColumn<InvoiceModel, Label> clmQuantityAvailable;
    private TableColumn<InvoiceModel, Label> clmPurchasePrice;
    private TableColumn<InvoiceModel, TextField> clmPrice;
    private TableColumn<InvoiceModel, TextField> clmTax;
    private TableColumn<InvoiceModel, TextField> clmTaxInRs;
    private TableColumn<InvoiceModel, TextField> clmDiscount;
    private TableColumn<InvoiceModel, TextField> clmDiscountInRs;
    private TableColumn<InvoiceModel, Label> clmTotal;
    private TableColumn<InvoiceModel, Label> clmComment;
    private TableColumn<InvoiceModel, Label> clmLocation;
    private TableColumn<InvoiceModel, MaterialDesignIconView> clmSelectRecord;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;

    private String batchNo;
    private boolean isAvgPurPrice;
    private final  Model model;
    private final  DbConnection dbCon;
    private String saleType;

    /**
     * This block of code stores and shows the product details of one row
     * into the table.
     *
     * @param rs row holding the product and its invoice values.
     */
    private void textFieldInsideTableInvoice(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // These holders carry the row's saved quantity, bonus quantity and batch number into the
        // listener lambdas, which can only capture effectively final variables. The lambdas may
        // then read or replace the held values.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();
        // Every read from rs below takes a column of the caller's current row. The method never
        // advances rs, so the caller must have positioned it on one invoice detail row first.
        try (Connection con = dbCon.getConnection();) {
            int productId = rs.getInt("product_id");

            int finalProductId = productId;
            String pctCode = "";
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            String category = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();

            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            Label lblMrpPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // The LEFT JOIN keeps a product that has no category, and category_name then comes
            // back null. If the product id is missing, the labels stay empty and category stays
            // "".
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, sale_type, sro_schedule_no, description, "
                    + "barcode, category_name, location, pct_code, sro_item_serial_no FROM "
                    + "tbl_product LEFT JOIN tbl_category ON tbl_product.category = "
                    + "tbl_category.id WHERE id = " + productId);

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

            //getting quantity value from Database
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());
            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            //setting value of batchNo to be used for price of particular batch in Auto completed list
            batchNo.set(rs.getString("batch_no"));

            // A batch-wise product shows the stock of the saved batch only. Other products disable
            // the batch field, and the block below then shows stock summed across all batches.
            if (!productIsBatchWise(productId)) {
                //disabling the batch no field for products that are not batch wise
                txtBatchNo.setDisable(true);
            } else {
                try (Connection con1 = dbCon.getConnection();) {
                    if (productIsBatchWise(productId)) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM "
                                + "tbl_stock AS s "
                                + "WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()));
                        while (rs3.next()) {
                            // A batch whose summed quantity is zero or negative is shown as "0"
                            // rather than as a negative stock figure.
                            if (rs3.getDouble("qty") > 0) {
                                //used to get stock available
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

            // This relies on the disabled state set just above, so it runs exactly for products
            // that are not batch-wise.
            if (txtBatchNo.isDisable()) {
                try (Connection con1 = dbCon.getConnection();) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        // Stock is kept in base units and divided by the size to show it in packs.
                        // For example, 120 units with a size of 12 show as 10. Here the size is
                        // still the initial "1".
                        lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
            }

            //used to set avg purchase prrice of stock
            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            //retrieved price from price list like purchase and mrp
            try (Connection con1 = dbCon.getConnection();) {
                // The price-list lookup uses the batch field's text, which was set from the saved
                // row. For a non-batch product the field is disabled but still holds that saved
                // batch number.
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.comment, p.mrp FROM "
                        + "tbl_price_list AS p "
                        + "WHERE p.p_id = '" + productId + "' "
                        + "AND p.batch_no = " + sql.getPString(txtBatchNo)
                );
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                    lblComment.setText(formatter.getAmtVal(rs3.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                } else {
                    //used to get last stock pur price in complete batch
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE"
                            + " product_id = '" + productId + "'"
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC "
                            + "LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // These listeners are attached before txtSize and cbxUom are given their saved values
            // further down, so setting those values from the row runs the same recalculation as a
            // user edit would.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$7(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$8(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // Changing the size from its initial "1" to the saved packing fires the size listener
            // above. The available quantity shown earlier was divided by 1, so the listener is
            // relied on to reapply the real size.
            txtSize.setText(rs.getString("packing"));
            // The uom lookup uses the row's saved uom id. If the id has no match, cbxUom keeps
            // whatever getProductUom left in it.
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }

            /**
             * Getting The List of maintained in the table view
             */
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            /**
             * Adding product to the List
             */
            sel.add(new InvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, txtSize, txtBatchNo, txtQuantity, txtBonusQty, lblAvailable, quantity, lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblMrpPrice, lblLocation, btnDelete, saleType, description, sroScheduleNo, cbxUom, sroItemSerialNo));

            //Filling data into Table View
            tblInvoice.setItems(sel);

            //Switching Focus from One TextField to Another
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount);

            /**
             * Restricting User to enter only float
             */
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtTaxInRs);
            input.setFloatingPointValidation(txtDiscount);
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            /**
             * whenever the value of totalAmount changed it will be automatically
             * updated
             */
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$9(retVal,
                    formatter, observable, oldValue, newValue));

            /**
             * Used for checking the bonus and Quantity value to see if it's
             * greater than the Available or not
             */
            int productIdFinal = productId;
            // rowSaleType keeps this product's sale type for the listeners, because the lambdas
            // need an effectively final variable. It is the local saleType, not the field of the
            // same name.
            String rowSaleType = saleType;
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$10(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, txtPrice, rowSaleType,
                    lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs, lblTotal, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            //  Used to Calculate Bonus value in selected Size
            txtBonusQty.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$11(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            //summing the row totals into the invoice total
            double totalAmount = 0;
            ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            // The totals are written inside the loop, so only the last pass matters. For an empty
            // table neither field is touched.
            for (InvoiceModel model1 : sel1) {
                totalAmount += retVal.getValueDouble(model1.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            //used to calculate the price on change value of price
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$12(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            //used to calculate the price on change value of MRP
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$13(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            //used to calculate the amount on change value of tax
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$14(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            // calculation the amount on change value of discount
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$15(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$16(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));
            //used to get the price from database
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            // Tax and both discounts are read as strings first because getDouble returns 0 for SQL
            // NULL. A null column therefore leaves the field empty rather than showing zero.
            if (rs.getString("tax") != null) {
                //used to get the tax from database
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                //used to get the discount
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            if (rs.getString("discount_in_amt") != null) {
                //used to get the discount in rs
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }

            //recalculating the amounts when the charges change
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$17(formatter,
                    retVal, observable, oldValue, newValue));

            /**
             * Deleting a particular record from the table view.
             */
            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$textFieldInsideTableInvoice$18(retVal, formatter, event));
            // The delete action removes the selected row and then sums the totals of the rows that
            // remain. If no row is selected, getSelectedIndex returns -1 and remove throws.
            fn.deleteTableRow(tblInvoice,
                    () -> {
                        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                        tblInvoice.getItems().remove(selRow);
                        double totalAmountForDelete = 0;
                        int as = tblInvoice.getItems().size();
                        for (int i = 0; i < as; i++) {
                            InvoiceModel model = (InvoiceModel) tblInvoice.getItems().get(i);
                            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
                        }
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

                        // When the last row is removed, the total fields are cleared instead of
                        // being left at "0", and the payable field is cleared along with them.
                        if (tblInvoice.getItems().isEmpty()) {
                            //clearing the values at last record remove from table 
                            txtTotalAmount.clear();
                            txtAfterCharges.clear();
                            txtPayable.clear();
                        }
                    });
            //used to change the data in table View on changing the value in TextField from User End
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtTaxInRs, tblInvoice, "getClmTaxInRs");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            /* This Block of code is Related to TableView 
             * Setting  value to all columns inside the tableView Calling From InvoiceModel
             */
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

            // The purchase-price column is bound to one of two model properties, so the same
            // column shows either the stock's average purchase price or the price-list purchase
            // price, depending on isAvgPurPrice.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            }

            clmComment.setCellValueFactory(new PropertyValueFactory("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInRs"));

            // The batch popup is built once per row from batches whose summed stock is positive.
            // Batches with an empty batch number are skipped.
            if (productIsBatchWise(productId)) {
                //holder for the batch number popup
                Ref ref = new Ref();
                ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection();) {
                    //used to get the batches that still have stock
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        //used to store the result in specific AnchorPane format to hold text and label
                        AnchorPane popUpPane = sql.getListItem(lblBatchNo, lblQty);
                        list.add(popUpPane);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
                // If the saved batch has no stock left, it would be missing from the query above.
                // It is added as a "[Qty 0]" entry so the row's current batch still appears in the
                // list.
                if (retVal.getValueDouble(lblAvailable) == 0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    //used to store the result in specific AnchorPane format to hold text and label
                    AnchorPane popUpPane = sql.getListItem(lblBatchNo, lblQty);
                    list.add(popUpPane);
                }
                //Used to display the List of entity stored in ArrayList
                TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTableInvoice$21(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        txtDiscountInRs, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId, lblItemName,
                        txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, lblMrpPrice,
                        observable, oldValue, newValue));

            }

        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Ref is a mutable holder, because a lambda cannot reassign a captured local. The popup starts
     * out null until the listener first creates it.
     */
    static class Ref {
        //popup listing the batch numbers for the batch no field

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;

    }

}
