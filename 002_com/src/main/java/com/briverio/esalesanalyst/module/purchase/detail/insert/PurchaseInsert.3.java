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
    private JFXTextField txtSupplier, txtSupplierCurrentBal, txtBarcode;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn<PurchaseInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseInsertModel, TextField> clmLocation;
    private TableColumn<PurchaseInsertModel, Label> clmBarCode, clmProduct;
    private TableColumn<PurchaseInsertModel, TextField> clmSize, clmBatchNo;
    private TableColumn<PurchaseInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseInsertModel, JFXDatePicker> clmExpiryDate;
    private TableColumn<PurchaseInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseInsertModel, Label> clmBookedQuantity;
    private TableColumn<PurchaseInsertModel, TextField> clmRecQty, clmAmount, clmMargin, clmRetailPrice, clmWholeSalePrice, clmComment, clmSalesTax, clmWithholdingTax;
    private TableColumn<PurchaseInsertModel, Label> clmTotal;
    private TableColumn<PurchaseInsertModel, MaterialDesignIconView> clmAction;
    private JFXTextField txtAdvancePaid;
    private TextField txtTotalAmount;
    int tableIdCounter = 1;

    private final Model model;
    private final DbConnection dbCon;

    static class Ref {

        /**
         * This field lives in a holder object because a lambda cannot reassign a local variable.
         * The popup can then be created later, from inside the listener.
         */
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    //Getting all order detail by order no
    private void getOrderDetailByOrderNo() {
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        Formatter formatter = new Formatter();
        // This is the table's own item list, so the clear() below empties it too, and rows added
        // later go straight into the table.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        tblPurchase.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty, o.packing FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = o.uom WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
            while (rs.next()) {
                SQL sql = new SQL(model);
                int productId = rs.getInt("product_id");
                // The supplier comes from the order, so it is locked once the order has lines.
                txtSupplier.setEditable(false);
                TextField txtLocation = new TextField();
                Label lblBarcode = new Label(), lblProduct = new Label();
                TextField txtBatch = new TextField();
                ComboBox<String> cbxUom = new ComboBox<>();
                TextField txtSize = new TextField();
                JFXDatePicker dpkExpiryDate = new JFXDatePicker();
                sql.configDatePicker(dpkExpiryDate);
                fn.showDateOnClicked(dpkExpiryDate);
                TextField txtPurPrice = new TextField();
                Label lblBkdQty = new Label();
                TextField txtRecQty = new TextField(), txtAmount = new TextField(), txtMargin = new TextField();
                // Margin is derived from the other fields, so it is read-only and skipped by Tab.
                txtMargin.setEditable(false);
                txtMargin.setFocusTraversable(false);
                TextField txtRetail = new TextField(), txtWholeSale = new TextField(), txtComment = new TextField();
                TextField txtSalesTax = new TextField(), txtWithholdingTax = new TextField();
                Label lblTotal = new Label();
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                // The UOM choices must be loaded before the default value is set near the end of
                // the row setup.
                getProductUom(productId, cbxUom);
                txtLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                txtSize.setText(rs.getString("packing"));
                // This first holds the raw ordered quantity. The received amount is subtracted
                // from it later.
                lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());

                //If the product is without batch, then disable the textFieldBatchNo
                try (Connection con1 = dbCon.getConnection()) {
                    // A matching row means the product is of type 'Without Batch'. Its batch field
                    // is disabled and its prices are looked up right away.
                    PreparedStatement ps4 = con1.prepareStatement("SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = ? AND p_name = ?");
                    ps4.setString(1, lblBarcode.getText());
                    ps4.setString(2, lblProduct.getText());
                    ResultSet rs4 = ps4.executeQuery();
                    if (rs4.next()) {
                        txtBatch.setDisable(true);
                        // For products without batch, txtRecQty is passed where txtBatch is passed
                        // below, so keyboard focus skips the disabled batch field.
                        fn.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                        try (Connection con2 = dbCon.getConnection()) {
                            // Takes the most recent stock-in row for this product and batch,
                            // ordered by date and then by id.
                            PreparedStatement ps7 = con2.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            ps7.setString(1, txtBatch.getText());
                            ResultSet rs7 = ps7.executeQuery();
                            if (rs7.next()) {
                                // Stored prices are multiplied by the packing size. For example, a
                                // sales price of 12.5 with a size of 6 gives 75.
                                txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rs7.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                // A null expiry date stays null instead of being parsed.
                                dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Batch products keep focus on the batch field first.
                        fn.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting advance payment of the order
                try (Connection con1 = dbCon.getConnection()) {
                    // This runs once per product row, so the advance and supplier fields are
                    // simply refilled with the same order's values each time.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_order where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    while (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());

                        //Getting supplierName and supplierCurrentBalance
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT SUM(amount) AS amt, s.name FROM tbl_supplier AS s INNER JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id where s.id = '" + rs1.getString("supplier_id") + "' GROUP BY s.name");
                            while (rs2.next()) {
                                txtSupplier.setText(rs2.getString("name"));
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs2.getDouble("amt")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Clear advance payment if the order has already been purchased
                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_purchase, tbl_order WHERE tbl_order.order_no = tbl_purchase.order_no AND tbl_purchase.order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    if (rs5.next()) {
                        txtAdvancePaid.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting sum of receivedQuantity for a specific order
                double qty = 0d;
                try (Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps2 = con1.prepareStatement("SELECT * FROM tbl_product where p_name = ? and barcode = ?");
                    ps2.setString(1, lblProduct.getText());
                    ps2.setString(2, lblBarcode.getText());
                    ResultSet rs2 = ps2.executeQuery();
                    while (rs2.next()) {
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + rs2.getString("id") + "'");
                            while (rs3.next()) {
                                qty += rs3.getDouble("rec_qty");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting Saleprice, WholeSalePrice and comment on selected product
                try (Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps6 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    ps6.setString(1, txtBatch.getText());
                    ResultSet rs6 = ps6.executeQuery();
                    if (rs6.next()) {
                        // Prices are repeated here so that every row, batched or not, gets the
                        // latest stock-in values for its current batch text.
                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Calculation of bookedQuantity
                lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                //To insert float value only
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);

                //To prevent user from inserting value other than numeric value
                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                //Calculate price or total of associate field
                CalcPriceOrTotal calc = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                // The price listener keeps quantity, price and amount consistent when any one of
                // them changes.
                calc.applyPriceListener();
                // The total is recalculated before the margin because the margin reads lblTotal.
                txtAmount.textProperty().addListener(observable -> {
                    calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                    calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
                });

                //Delete product row on button delete click
                btnDelete.setOnMouseClicked(event -> _lambda$getOrderDetailByOrderNo$24(rv, formatter, event));
                // Removes the currently selected row and then recomputes the total amount from the
                // remaining rows.
                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    tblPurchase.getItems().remove(selRow);
                    double totalAmount = 0d;
                    ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseInsertModel v : sel1) {
                        totalAmount += rv.getValueDouble(v.getAmount().getText());
                        // The total is rewritten on each pass, so the final pass leaves the sum of
                        // all remaining rows. If no rows remain, the field keeps its previous
                        // text.
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                //Calculate margin on change of associate field
                txtPurPrice.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                txtAmount.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                txtRetail.textProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                // Changing the size rescales the per-unit prices for this product and batch.
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$29(rv, txtSize, productId, sql, txtBatch, txtRetail, formatter, txtWholeSale, txtComment, txtPurPrice, txtRecQty, lblTotal, txtMargin, observable, oldValue, newValue));
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$30(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$31(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));
                // The UOM listener is registered before the default UOM is set, so setting the
                // default also triggers it.
                cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$32(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                //Default uom
                cbxUom.setValue(rs.getString("category_name"));

                //Insert all the selected information of the table into the insert PurchaseInsert table
                if (rv.getValueDouble(lblBkdQty.getText()) > 0.0) {
                    // The counter grows only for rows that are actually added and is never reset
                    // here, so ids keep rising across reloads of the table.
                    sel.add(new PurchaseInsertModel(this.tableIdCounter++, productId, txtLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtMargin, txtRetail, txtWholeSale, txtComment, 0.0, txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                    tblPurchase.setItems(sel);
                }

                //Batch no auto-complete suggestions
                Ref ref = new Ref();
                ArrayList<String> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    // Rows with an empty batch number are excluded from the suggestions.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Auto-complete setup waits until txtBatch is part of a showing scene tree.
                TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$35(ref, sql, txtBatch, list, productId, txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice, dpkExpiryDate, observable, oldValue, newValue));

                //Focus to textFields on click
                fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase, "getLocation");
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
            }
            // Serial numbers come from the row position, not from tableIdCounter, so they stay
            // 1..n after deletions.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            // These property names must match the PurchaseInsertModel getters, or the cells stay
            // empty.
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
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
