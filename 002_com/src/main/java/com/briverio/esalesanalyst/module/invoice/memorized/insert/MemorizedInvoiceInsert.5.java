package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
import com.briverio.esalesanalyst.helper.view.Alerts;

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
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class MemorizedInvoiceInsert {

    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    public JFXComboBox<String> cboInvoiceType;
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
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    /**
     * Mutable holder for the batch popup, so the batch-field listener can create and keep the
     * popup after this method returns.
     */
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    // Adds a row for the product with the given barcode, or raises the quantity of its existing row.
    private void textFieldInsideTable(String barcode) {
        SQL sql;
        sql = new SQL(model);

        String findQuery;
        String findQuery1;

        ArrayList<AnchorPane> list;

        Text lblBatchNo;
        Text lblQty;

        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // Builds a new row unless productWithoutBatchExists() reports a match. In that case the
        // else branch adds 1 to the quantity of the rows that already hold this barcode.
        if (!productWithoutBatchExists()) {

            int productId = 0;
            String saleType = null, description = null, sroScheduleNo = null, sroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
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
            // The tax amount field stays read-only. Only the tax rate and the discount fields can
            // be edited.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            String pctCode = "";

            findQuery = "SELECT id, p_name, category_name, tax, location, pct_code, flat_discount_per, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category ON tbl_product.category = tbl_category.id WHERE barcode = " + sql.getPString(barcode);

            try (
                    Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, findQuery);
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    category = rs.getString("category_name");
                    lblLocation.setText(rs.getString("location"));
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    pctCode = rs.getString("pct_code");
                    // With FBR integration on, the product's flat discount is not copied into the
                    // row, and both discount fields are disabled below.
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    saleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    sroScheduleNo = rs.getString("sro_schedule_no");
                    sroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }

            getProductUom(productId, cbxUom);

            // A disabled batch field marks a product that is not batch-wise. The stock lookup
            // further down tests txtBatchNo.isDisable() to choose the non-batch path, so this
            // setting must come first.
            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // Searched by batch number: take the given batch if it has stock
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    // The given batch is looked up only if this product and batch pair is not
                    // already in the table.
                    if (!productAndBatchExistsInTable()) {
                        // The query is filtered to one batch and grouped by batch_no, so it
                        // returns at most one row. It returns none when the batch has no stock
                        // records, and the row then keeps an empty batch number.
                        String batchNoAndStockQuery = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = " + "'" + productId + "'" + " AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no";

                        searchBatch:
                        {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, batchNoAndStockQuery);
                                // Stock counts only if it is positive after rounding with
                                // getQtyVal. A batch with zero or negative stock is skipped.
                                while (rs.next()) {
                                    if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                        txtBatchNo.setText(batchNo);
                                        calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                                        // The labelled break leaves the block after the first
                                        // batch with stock, so calcBatchWiseProduct runs at most
                                        // once.
                                        break searchBatch;
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    // Otherwise take the first batch of the product that has stock
                } else {
                    // Without a batch search, a batch is picked only if the product is not already
                    // in the table.
                    if (!productExistsInTable()) {
                        // There is no ORDER BY, so the database decides which batch comes first.
                        // The first group with positive rounded stock is the one taken.
                        String batchNoAndStockQuery = "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = " + "'" + productId + "'" + " GROUP BY batch_no";

                        searchProduct:
                        {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, batchNoAndStockQuery);
                                while (rs.next()) {
                                    if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                        txtBatchNo.setText(rs.getString("batch_no"));
                                        calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                                        break searchProduct;
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }

            // Non-batch products only. The aggregate has no GROUP BY, so it always returns one
            // row. A product with no stock records gives a NULL sum, which getDouble reads as 0,
            // and the zero-stock alert is shown.
            if (txtBatchNo.isDisable()) {
                findQuery1 = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'";

                try (
                        Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, findQuery1);
                    while (rs.next()) {

                        // With positive total stock, the available quantity and the prices are
                        // filled in. Otherwise the alert is shown and the row's entry fields are
                        // cleared.
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());

                            findQuery1
                                    = "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p,mrp FROM tbl_price_list AS p WHERE p_id = '" + productId + "'";

                            try (
                                    Connection con1 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con1, findQuery1);
                                if (rs4.next()) {
                                    // The price follows the invoice type. Retail uses sales_price,
                                    // the type translated as "comment" uses the comment column,
                                    // and any other type uses whole_sale_price.
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                                    }

                                    // The comment and MRP labels are filled no matter which
                                    // invoice type chose the price.
                                    lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                    lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Average purchase price for the product and batch. If the summed
                            // balance and quantity are both positive, the result is balance
                            // divided by quantity, e.g. 500 / 10 = 50. If only the balance is
                            // positive, the balance itself is used. Otherwise the newest positive
                            // pur_price for that batch is used.
                            findQuery1
                                    = "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo);

                            try (
                                    Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, findQuery1);
                                if (rs5.next()) {
                                    lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtBonusQty.clear();
                            txtPrice.clear();
                            lblAvgPurchasePrice.setText("");
                            lblTotal.setText("");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Purchase price from the price list for this product and batch. For a non-batch
            // product the batch text is empty, so this matches a price-list entry with an empty
            // batch.
            findQuery1 = "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText());

            try (
                    Connection con1 = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con1, findQuery1);
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Effectively final copy, so the listeners can capture the product id.
            int finalProductId1 = productId;
            txtSize.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$22(retVal, txtSize, finalProductId1, sql, txtBatchNo, lblAvailable,
                            formatter, lblPurchasePrice, txtPrice, lblComment, lblMrpPrice, lblAvgPurchasePrice,
                            txtQuantity, observable, oldValue, newValue));

            // The UOM listener is registered before the default UOM is set further down, so
            // setting that value runs the listener.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$23(sql, cbxUom, finalProductId1, txtSize, observable, oldValue,
                            newValue));

            String billingDefaultUOM = "";

            try (Connection con = dbCon.getConnection();) {

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rs1.next()) {
                    billingDefaultUOM = rs1.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            String uomColumn;
            // The billing_default_uom setting chooses which product column gives the default unit.
            // With the mixed setting, retail invoices use sec_unit and all other types use uom.
            // "Secondary Unit" always uses sec_unit. Any other value, including an empty setting,
            // uses uom.
            if (billingDefaultUOM.equals("Retail (Sec Unit), Wholesale (Base Unit)")) {
                if (((String) cboInvoiceType.getSelectionModel().getSelectedItem()).equals(hTrans.trans("retail"))) {
                    uomColumn = "sec_unit";
                } else {
                    uomColumn = "uom";
                }
            } else if (billingDefaultUOM.equals("Secondary Unit")) {
                uomColumn = "sec_unit";
            } else {
                uomColumn = "uom";
            }

            try (Connection con = dbCon.getConnection();) {
                // Setting cbxUom here runs the UOM listener registered above.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Sets the Enter-key focus order across this row's fields. Quantity appears twice in
            // the list passed to switchFocus.
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount,
                    txtDiscountInRs);

            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            // The row is added to the table before its listeners are attached. The totals loop
            // below therefore already includes it.
            sel.add(new MemorizedInvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, cbxUom, txtSize, txtBatchNo, txtQuantity,
                    txtBonusQty,
                    lblAvailable,
                    lblAvgPurchasePrice,
                    lblPurchasePrice,
                    txtPrice,
                    txtTax,
                    txtTaxInRs,
                    txtDiscount,
                    txtDiscountInRs,
                    lblTotal,
                    lblComment,
                    lblLocation,
                    lblMrpPrice,
                    btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));

            tblInvoice.setItems(sel);

            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);

            // Size accepts only the characters allowed by numeric_validation. The amount fields
            // accept floating-point values.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Effectively final copies for the listeners below.
            int productIdFinal = productId;
            String rowSaleType = saleType;
            // This listener is registered before the quantity is set to 1 below, so the row total
            // is calculated on insert. The price used is the one already filled in above.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$24(retVal, txtQuantity, txtBonusQty, lblAvailable, formatter,
                            txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, txtDiscountInRs, txtDiscount,
                            lblTotal, observable, oldValue, newValue));

            txtBonusQty.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$25(retVal, txtBonusQty, txtQuantity, lblAvailable, formatter,
                            observable, oldValue, newValue));

            // The quantity defaults to 1 only when stock was found. An empty available label means
            // there was no stock, or the batch lookup did not fill the label.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }

            // Adds up every row's total. The total and after-charges fields are rewritten on each
            // pass, so they end with the full sum. For example, row totals 120 and 80 with charges
            // of 20 give 200 and 220.
            double totalAmount = 0.00;
            String amount;
            sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model : sel) {
                amount = model.getClmTotal().getText();
                totalAmount += retVal.getValueDouble(amount);

                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                // After-charges equals the total plus the charges field, formatted with
                // getValWithoutDecimal.
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            txtPrice.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$26(retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$27(retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            txtTax.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$28(retVal, txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$29(retVal, txtDiscount, txtDiscountInRs, txtQuantity, txtPrice,
                            rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));

            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$30(txtDiscountInRs, txtDiscount, retVal, txtQuantity, txtPrice,
                            rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));

            // A new charges listener is added each time a row is built, and every one of them runs
            // on each change.
            txtCharges.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$31(formatter, retVal, observable, oldValue, newValue));

            lblTotal.textProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$textFieldInsideTable$32(retVal, formatter, observable, oldValue, newValue));

            btnDelete.setOnMouseClicked(event -> _lambda$textFieldInsideTable$33(retVal, formatter, event));

            // Removing the selected row recomputes the grand total from the rows that remain. Once
            // the table is empty, the total, after-charges and payable fields are cleared rather
            // than showing 0.
            fn.deleteTableRow(tblInvoice, () -> {

                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                tblInvoice.getItems().remove(selRow);

                double netTotal = 0.00;

                for (int i = 0; i < tblInvoice.getItems().size(); i++) {

                    MemorizedInvoiceModel model = tblInvoice.getItems().get(i);

                    netTotal += retVal.getValueDouble(model.getClmTotal().getText());
                }

                txtTotalAmount.setText(formatter.getValWithoutDecimal(netTotal).toPlainString());

                txtAfterCharges.setText(formatter.getValWithoutDecimal(netTotal + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {

                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            // Only the first change in the batch is examined. When rows were added, the table
            // scrolls to the last row so the new entry is visible.
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends MemorizedInvoiceModel> c) -> {
                c.next();

                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });

            // Clicking one of these fields moves the table focus to that cell. The getter names
            // are passed as strings, so they must match the methods of MemorizedInvoiceModel.
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            // Line Numbers
            clmNo.setCellFactory(new LineNumbersCellFactory<>());

            // The property names must match getters on MemorizedInvoiceModel. PropertyValueFactory
            // finds them by reflection, and a wrong name leaves the cell empty without any error.
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));

            // The purchase price column shows the average price when isAvgPurPrice is set.
            // Otherwise it shows the last purchase price.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }

            // This column reads "lblComment", while the other columns use names that start with
            // clm.
            clmComment.setCellValueFactory(new PropertyValueFactory("lblComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInRs"));

            // Batch choices offered for a batch-wise product are batches with a non-empty number
            // and positive total stock. Each appears as its number followed by "[Qty n]".
            if (productIsBatchWise(productId)) {
                try (
                        Connection con = dbCon.getConnection()) {
                    Ref ref = new Ref();
                    int finalProductId = productId;
                    list = new ArrayList<>();

                    String getAllBatchAndQtyQuery = "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = " + "'" + productId + "'" + " AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0";

                    ResultSet rs = dbCon.csExecuteQuery(con, getAllBatchAndQtyQuery);
                    while (rs.next()) {
                        lblBatchNo = new Text(rs.getString("batch_no"));
                        lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }

                    // The popup is set up once the batch field is actually showing in the scene.
                    // Until then the field has no window to anchor to.
                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue)
                            -> _lambda$textFieldInsideTable$37(ref, sql, txtBatchNo, list, productIdFinal, lblItemName,
                                    lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice,
                                    txtSize, lblComment, finalProductId, lblPurchasePrice, formatter, retVal,
                                    observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            // Every row whose barcode matches gets its quantity raised by 1. The quantity listener
            // then updates that row's total.
            for (int i = 0; i < tblInvoice.getItems().size(); i++) {
                MemorizedInvoiceModel model = tblInvoice.getItems().get(i);

                if (model.getClmBarCode().getText().equals(barcode)) {
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        }
    }

}
