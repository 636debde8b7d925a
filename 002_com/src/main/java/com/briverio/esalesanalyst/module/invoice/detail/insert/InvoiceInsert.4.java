package com.briverio.esalesanalyst.module.invoice.detail.insert;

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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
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

/**
 * Builds invoice rows from scanned barcodes. Each row holds its own editable controls, and
 * listeners wired to those controls keep the row and invoice totals up to date.
 */
public class InvoiceInsert {
    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    public JFXComboBox<String> cboInvoiceType;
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
    private boolean isAvgPurPrice;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;
    private String saleType;

    // Holds the batch number suggestion popup of a row, created on first use
    static class Ref {
        /**
         * A mutable holder, so the lambda that creates the popup can store it and reuse it on
         * later calls.
         */
        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    // Adds the product with the given barcode as a new invoice row, or raises the quantity of its existing row
    private void textFieldInsideTable(String barcode) {
        // Helpers made per call are captured by the row listeners created below.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // When this holds, no new row is built: every existing row with the same barcode text has
        // its quantity raised by one, and the method ends.
        if (productWithoutBatchExists()) {
            int as = tblInvoice.getItems().size();
            for (int i = 0; i < as; i++) {
                InvoiceModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    // The sum is a double, so a quantity of "2" becomes "3.0" and an empty
                    // quantity becomes "1.0".
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        } else {
            int productId = 0;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            String category = "";
            String pctCode = "";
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
            // Tax amount is never typed in; it only shows a value derived from the tax rate.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, p_name, category_name, tax, location, pct_code, "
                        + "flat_discount_per, sale_type, description, sro_schedule_no, sro_item_serial_no FROM tbl_product "
                        + "LEFT JOIN tbl_category ON tbl_product.category = tbl_category.id WHERE barcode = "
                        + sql.getPString(barcode));
                // If no product matches the barcode, productId stays 0 and the name, category, tax
                // and location stay empty, but the row is still built and added further down.
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    category = rs.getString("category_name");
                    lblLocation.setText(rs.getString("location"));
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    pctCode = rs.getString("pct_code");
                    // The product's flat discount percentage is prefilled only when FBR
                    // integration is off. When it is on, both discount fields are disabled just
                    // below.
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    saleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    sroScheduleNo = rs.getString("sro_schedule_no");
                    sroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }
            // The unit choices are loaded before the default unit is selected further down, and
            // before the unit listener is attached.
            getProductUom(productId, cbxUom);
            //<editor-fold defaultstate="collapsed" desc="Get Batch">
            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // When searching by batch number, only the batch held in batchNo is tried. Its
                // number is filled in only if that batch has positive stock, and only if that
                // product and batch are not already in the table.
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    if (!productAndBatchExistsInTable()) {
                        // Get Batch
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no");
                            while (rs.next()) {
                                // Quantity is passed through the quantity formatter before it is
                                // compared with zero, so the check uses the formatted value.
                                if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                    txtBatchNo.setText(batchNo);
                                    calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                                    break;
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else if (!productExistsInTable()) {
                    // Get Batch
                    try (Connection con = dbCon.getConnection()) {
                        // Without a batch search, the first batch the query returns with a
                        // positive total quantity is used. No ORDER BY is given, so which batch
                        // comes first depends on the database.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY batch_no");
                        while (rs.next()) {
                            if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                                break;
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            //</editor-fold>

            // Get Qantity
            if (txtBatchNo.isDisable()) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs.next()) {
                        // A SQL SUM over no rows yields NULL, which getDouble reads as 0, so a
                        // product with no stock rows also raises this alert. The continue skips
                        // the price lookups, so the row is still added but holds no price, average
                        // cost or available quantity.
                        if (rs.getDouble("qty") <= 0) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtBonusQty.clear();
                            txtPrice.clear();
                            lblAvgPurchasePrice.setText("");
                            lblTotal.setText("");
                            continue;
                        }
                        // Available quantity is shown formatted, and the same text is later read
                        // back as the row's starting stock figure.
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());

                        // Get Selling price from price list by product and invoice type
                        try (Connection conAux = dbCon.getConnection()) {
                            ResultSet rsPriceList = dbCon.csExecuteQuery(conAux, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, mrp FROM tbl_price_list "
                                    + "AS p WHERE p_id = '" + productId + "'");
                            if (rsPriceList.next()) {
                                // Price column chosen by invoice type: retail uses sales_price,
                                // "comment" uses the comment price, and any other type uses
                                // whole_sale_price. The comment and MRP labels are filled whatever
                                // the type.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price")).toPlainString());
                                } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("comment")).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price")).toPlainString());
                                }
                                lblComment.setText(formatter.getAmtVal(rsPriceList.getDouble("comment")).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("mrp")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Get weighted average purchase price from stock where product and batch nos are matching
                        try (Connection conAux = dbCon.getConnection()) {
                            // Weighted average cost for this product and batch: total balance
                            // divided by total quantity when both are positive (balance 1000 over
                            // quantity 40 gives 25). When only the balance is positive, the
                            // balance itself is used. Otherwise it falls back to the newest
                            // positive pur_price for the batch, taking the highest id first and
                            // then the latest date.
                            ResultSet rsAvgPurchase = dbCon.csExecuteQuery(conAux, "SELECT "
                                    + "CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END "
                                    + "AS pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rsAvgPurchase.next()) {
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rsAvgPurchase.getDouble("pur_price")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Purchase price is taken from the price list entry for this product and batch.
            // Failing that, it comes from the latest stock row of type Opening Stock, Purchase or
            // Stock In that has a pur_price, newest date first.
            try (Connection conAux = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(conAux, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rsPurPrice = dbCon.csExecuteQuery(conAux, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND "
                            + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rsPurPrice.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rsPurPrice.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // All three finals hold the same product id and are handed to the size listener as
            // separate arguments.
            final int productIdForSize = productId;
            final int productIdForSizeAux = productId;
            final int productIdForSizeAux2 = productId;
            // A size change runs the size handler with the row's controls and product id.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$22(retVal,
                    txtSize, productIdForSize, sql, txtBatchNo, lblAvailable, formatter, txtQuantity, txtBonusQty,
                    lblPurchasePrice, txtPrice, lblComment, lblMrpPrice, productIdForSizeAux, productIdForSizeAux2,
                    lblAvgPurchasePrice, observable, oldValue, newValue));
            // A unit change runs the unit handler with the size field and product id.
            cbxUom.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> _lambda$textFieldInsideTable$23(sql,
                    cbxUom, productIdForSize, txtSize, observable, oldValue, newValue));

            final String uomColumn;
            // This stays empty when the settings table has no row, and then the base unit column
            // is used.
            String billingDefaultUOM = "";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsSetting = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rsSetting.next()) {
                    billingDefaultUOM = rsSetting.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The setting string must match exactly. For the mixed setting, retail invoices use
            // the secondary unit column and every other invoice type uses the base unit.
            if (billingDefaultUOM.equals("Retail (Sec Unit), Wholesale (Base Unit)")) {
                // getSelectedItem is called without a null check here, unlike the Objects.equals
                // comparisons above.
                if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                    uomColumn = "sec_unit";
                } else {
                    uomColumn = "uom";
                }
            } else if (billingDefaultUOM.equals("Secondary Unit")) {
                uomColumn = "sec_unit";
            } else {
                uomColumn = "uom";
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsUom = dbCon.csExecuteQuery(con,
                        "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rsUom.next()) {
                    cbxUom.setValue(rsUom.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Focus change on the element
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs);
            // This is the table's own item list, so adding to it shows the row at once. Setting it
            // back on the table below hands over the same list.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            // The AtomicReference records the available quantity read when the row is built,
            // separate from the label that listeners may change later.
            sel.add(new InvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, txtSize, txtBatchNo, txtQuantity, txtBonusQty,
                    lblAvailable, new AtomicReference<>(retVal.getValueDouble(lblAvailable)), lblAvgPurchasePrice, lblPurchasePrice,
                    txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblMrpPrice, lblLocation, btnDelete, saleType, description, sroScheduleNo, cbxUom, sroItemSerialNo));
            tblInvoice.setItems(sel);

            // Field Validations
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            // Size accepts numeric key input only, while quantity, bonus, price, tax and both
            // discount fields take floating point values.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            //<editor-fold defaultstate="collapsed" desc="Run Time Listeners">
            final int productIdFinal = productId;
            // A final copy of the product's sale type, passed to the listeners that recompute the
            // total.
            final String rowSaleType = saleType;
            // Quantity text listener
            txtQuantity.textProperty().addListener((observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$24(retVal,
                    txtQuantity, txtBonusQty, lblAvailable, formatter, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                    txtTaxInRs, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // Bonus quantity text listener
            txtBonusQty.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$25(retVal,
                    txtBonusQty, txtQuantity, lblAvailable, formatter, observable, oldValue1, newValue1));
            // Set Default quantity
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            // The loop rewrites both text fields on every pass, so only the last pass counts. The
            // total is the sum of all row totals without decimals, and the after-charges figure
            // adds the charges field to it.
            double totalAmount = 0;
            ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (InvoiceModel invoiceModel : sel1) {
                totalAmount += retVal.getValueDouble(invoiceModel.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal((totalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            // Price text listener
            txtPrice.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$26(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // mrp Price text listener
            lblMrpPrice.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$27(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // Tax text listener
            txtTax.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$28(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // discount text listener
            txtDiscount.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$29(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue1, newValue1));

            // discountInRs text listener
            txtDiscountInRs.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$30(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue1, newValue1));

            // Charges text listener
            txtCharges.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$31(formatter,
                    retVal, observable, oldValue1, newValue1));

            // Total change listener
            lblTotal.textProperty().addListener((observable, oldValue1, newValue1) -> _lambda$textFieldInsideTable$32(retVal,
                    formatter, observable, oldValue1, newValue1));

            // The delete icon runs the row delete handler, which receives the shared helpers.
            btnDelete.setOnMouseClicked(event -> _lambda$textFieldInsideTable$33(retVal, formatter, event));

            // Removes the selected row and recomputes the totals from the rows left. Once the
            // table is empty, total, after-charges and payable are cleared instead of showing 0.
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                tblInvoice.getItems().remove(selRow);
                double totalAmount2 = 0;
                int size = tblInvoice.getItems().size();
                for (int i1 = 0; i1 < size; i1++) {
                    InvoiceModel invoiceModel = tblInvoice.getItems().get(i1);
                    totalAmount2 += retVal.getValueDouble(invoiceModel.getClmTotal());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount2).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount2 + retVal.getValueDouble(txtCharges)).toPlainString());
                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Focus go To Table When Item is added">
            tblInvoice.getItems().addListener((ListChangeListener<InvoiceModel>) c -> {
                // Only the first change in the batch is checked. Any time rows are added, the view
                // scrolls to the last row.
                c.next();
                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Focus On Table Text Fields Click">
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Display Fields On Tables">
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
            // The purchase price column shows either the weighted average cost or the last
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
            //</editor-fold>

            if (productIsBatchWise(productId)) {
                try (Connection con = dbCon.getConnection()) {
                    final int finalProductId = productId;
                    final Ref ref = new Ref();
                    final ArrayList<AnchorPane> list = new ArrayList<>();
                    // Suggestions list only non-empty batch numbers whose total stock is positive,
                    // each shown with its quantity.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs.next()) {
                        Text lblBatchNo = new Text(rs.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                    // The listener is tied to whether the batch field is actually on screen, so
                    // the popup held in ref can be set up only once the row is rendered.
                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$37(ref,
                            sql, txtBatchNo, list, productIdFinal, lblItemName, lblAvailable, txtQuantity, txtBonusQty,
                            txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice, finalProductId,
                            lblPurchasePrice, formatter, retVal, observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

    }

}
