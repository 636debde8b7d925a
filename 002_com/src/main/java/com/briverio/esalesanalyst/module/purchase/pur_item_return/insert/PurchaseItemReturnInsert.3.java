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
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;

import one.jpro.platform.treeshowing.TreeShowing;

public class PurchaseItemReturnInsert {

    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier, txtSupplierCurrentBal, txtBarcode;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private TableColumn<PurchaseItemReturnInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmLocation, clmBarCode, clmProduct, clmAvailQty, clmTotal;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmSize, clmBatchNo, clmPurchasePrice, clmReceiveQty, clmAmount, clmRetailPrice, clmWholeSalePrice, clmComment, clmSalesTax, clmWithholdingTax;
    private TableColumn<PurchaseItemReturnInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseItemReturnInsertModel, DatePicker> clmExpiryDate;

    private JFXTextField txtAdvancePaid;
    private TextField txtTotalAmount;
    private TableColumn<PurchaseItemReturnInsertModel, MaterialDesignIconView> clmAction;
    private final Model model;
    private final DbConnection dbCon;

    // Holds the batch number autocomplete popup created lazily for a row.
    static class Ref {

        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    // Loads the lines of the selected order into the return table.
    private void getOrderDetailByOrderNo() {
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        final Formatter formatter = new Formatter();

        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        tblPurchase.getItems().clear();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = p.uom WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
            while (rs.next()) {
                SQL sql = new SQL(model);

                int productId = rs.getInt("product_id");

                txtSupplier.setEditable(false);
                Label lblLocation = new Label();
                Label lblBarcode = new Label();
                Label lblProduct = new Label();
                TextField txtBatch = new TextField();
                ComboBox<String> cbxUom = new ComboBox<>();
                TextField txtSize = new TextField("1");
                DatePicker dpkExpiryDate = new DatePicker();
                dpkExpiryDate.setDisable(true);
                sql.configDatePicker(dpkExpiryDate);
                fn.showDateOnClicked(dpkExpiryDate);
                TextField txtPurPrice = new TextField();
                Label lblBkdQty = new Label();
                TextField txtRecQty = new TextField();
                TextField txtAmount = new TextField();
                TextField txtRetail = new TextField();
                TextField txtWholeSale = new TextField();
                TextField txtComment = new TextField();
                TextField txtSalesTax = new TextField();
                TextField txtWithholdingTax = new TextField();
                Label lblTotal = new Label();

                getProductUom(productId, cbxUom);

                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                cbxUom.setValue(rs.getString("category_name"));
                lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = " + sql.getPString(lblBarcode) + " AND p_name = " + sql.getPString(lblProduct));
                    if (rs4.next()) {
                        txtBatch.setDisable(true);
                        fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);

                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs7 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            if (rs7.next()) {
                                txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price")).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price")).toPlainString());
                                txtComment.setText(rs7.getString("comment"));
                                dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_order where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    while (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT SUM(amount) AS amt, s.name FROM tbl_supplier AS s INNER JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id where s.id = '" + rs1.getString("supplier_id") + "' GROUP BY s.name");
                            while (rs2.next()) {
                                txtSupplier.setText(rs2.getString("name"));
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs2.getDouble("amt")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_purchase_item_return, tbl_order WHERE tbl_order.order_no = tbl_purchase_item_return.order_no AND tbl_purchase_item_return.order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    if (rs5.next()) {
                        txtAdvancePaid.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                double qty = 0;
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_product where p_name = " + sql.getPString(lblProduct) + " and barcode = " + sql.getPString(lblBarcode));
                    while (rs2.next()) {
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_item_return_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + rs2.getString("id") + "'");
                            while (rs3.next()) {
                                qty = qty + rs3.getDouble("rec_qty");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs6 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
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

                lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);

                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

                txtAmount.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$21(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$22(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$23(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

                btnDelete.setOnMouseClicked(event -> _lambda$getOrderDetailByOrderNo$24(rv, formatter, event));

                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    tblPurchase.getItems().remove(selRow);

                    double totalAmount = 0;
                    ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseItemReturnInsertModel model : sel1) {
                        totalAmount = totalAmount + rv.getValueDouble(model.getAmount().getText());
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                if(rv.getValueDouble(lblBkdQty.getText()) > 0) {
                    sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, 0, txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                    tblPurchase.setItems(sel);
                }

                Ref ref = new Ref();

                ArrayList<String> list = new ArrayList<>();

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue) -> _lambda$getOrderDetailByOrderNo$27(ref, sql, txtBatch, list, productId, txtRetail, formatter, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));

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
}
