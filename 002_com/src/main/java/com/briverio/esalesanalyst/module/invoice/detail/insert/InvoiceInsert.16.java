package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;

public class InvoiceInsert {

    public JFXComboBox<String> cboInvoiceType;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private int invoiceId;
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList ;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList ;
    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList ;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList ;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    // Checks the entered quantity against the available stock and recalculates the row's tax and total
    private void onQuantityChanged ( ReturnValue retVal,
                        Label lblAvailable,
                        TextField txtQuantity,
                        TextField txtBonusQty,
                        AtomicReference<Double> quantity,
                        AtomicReference<Double> bonusQty,
                        Formatter formatter,
                        TextField txtPrice,
                        String rowSaleType,
                        Label lblMrpPrice,
                        TextField txtTax,
                        TextField txtDiscountInRs,
                        TextField txtDiscount,
                        TextField txtTaxInRs,
                        Label lblTotal,
                        int productId,
                        TextField txtBatchNo,
                        SQL sql,
                        ObservableValue observable,
                        String oldValue,
                        String newValue) {

        // When the available label reads zero, the stock check uses that label instead of querying
        // the stock table.
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // Only the increase over the row's previous quantity plus bonus is checked against
            // stock. For example, a previous 3 + 1 = 4 and a new 5 + 1 = 6 means 2 extra units
            // must be available.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - (quantity.get() + bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // Puts back the quantity so that quantity plus bonus again equals the previous
                    // total. For example, a previous total of 4 with a bonus of 1 gives a quantity
                    // of 3.
                    txtQuantity.setText(formatter.getQtyVal((quantity.get() + bonusQty.get()) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtQuantity.setText(formatter.getQtyVal((quantity.get() + bonusQty.get()) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }
            } else {

                // Despite its name, this holds the tax-exclusive line amount, quantity times
                // price.
                double taxInRs = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;

                // For third schedule goods, tax is taken out of the MRP, which already includes
                // it, rather than added to the price. For example, MRP 118 at 18% gives 118 - 118
                // / 1.18 = 18 per unit, so 36 for a quantity of 2.
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice)
                            - retVal.getValueDouble(lblMrpPrice)
                            / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    // For other goods, tax is a percentage of the line amount. For example, 2 × 50
                    // = 100 at 10% gives 10.
                    result = taxInRs * retVal.getValueDouble(txtTax) / 100;
                }

                double totalAmount = taxInRs + result;
                double discountAmount = 0;

                // A rupee discount takes priority. The percentage is used only when the rupee
                // field is empty. For example, 5% of 110 is 5.5, giving a total of 104.5.
                if (txtDiscountInRs.getText().isEmpty()) {
                    discountAmount = totalAmount * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discountAmount = retVal.getValueDouble(txtDiscountInRs);
                }

                txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                lblTotal.setText(formatter.getAmtVal(totalAmount - discountAmount).toPlainString());
            }
        } else {

            // Stays zero if the query fails or returns no row. In that case any increase in
            // quantity fails the stock check.
            double availableStockQuantity = 0;

            String stockLedgerQuery = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '"
                    + productId + "'";

            // While the batch field is enabled, only stock in that non-empty batch counts.
            if(!txtBatchNo.isDisable()){
                stockLedgerQuery += " AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo);
            }

            try (Connection con = dbCon.getConnection()) {

                ResultSet stockRs = dbCon.csExecuteQuery(con, stockLedgerQuery);

                while (stockRs.next()) {
                    availableStockQuantity += stockRs.getDouble("qty");
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }

            // The same delta check as above, but against the stock summed from the database.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - (quantity.get() + bonusQty.get()) > availableStockQuantity) {
                if ("English".equals(model.getLanguageName())) {
                    // The message shows the label value, not the queried stock figure.
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred until this change notification has finished, instead
                    // of editing the field from inside its own listener.
                    Platform.runLater(txtQuantity::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtQuantity::clear);
                }
            } else {

                // This repeats the tax and total calculation of the first branch, so changes to
                // one branch should be made in both.
                double taxInRs = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;

                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity)
                            * (retVal.getValueDouble(lblMrpPrice)
                            - retVal.getValueDouble(lblMrpPrice)
                            / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    result = taxInRs * retVal.getValueDouble(txtTax) / 100;
                }

                double totalAmount = taxInRs + result;
                double discountAmount = 0;

                if (txtDiscountInRs.getText().isEmpty()) {
                    discountAmount = totalAmount * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discountAmount = retVal.getValueDouble(txtDiscountInRs);
                }

                txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                lblTotal.setText(formatter.getAmtVal(totalAmount - discountAmount).toPlainString());
            }
        }
    }

    // Sums the row totals of the invoice table into the total and after-charges fields
    private void updateTotalAmount ( ReturnValue retVal,
                                     Formatter formatter,
                                     ObservableValue observable,
                                     String oldValue,
                                     String newValue) {

        double totalAmount = 0;
        
        // This is every row of the table, not only the selected rows.
        ObservableList<InvoiceModel> selectedItems = tblInvoice
                .getSelectionModel()
                .getTableView()
                .getItems();
        
        // The fields are rewritten on every pass, and the last pass leaves the full sum. With an
        // empty table, neither field is changed.
        for (InvoiceModel invoiceModel : selectedItems) {
            totalAmount = totalAmount + retVal.getValueDouble(invoiceModel.getClmTotal());

            txtTotalAmount.setText(formatter
                    .getValWithoutDecimal(totalAmount)
                    .toPlainString());

            txtAfterCharges.setText(formatter
                    .getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges))
                    .toPlainString());
        }
    }

    // Sets the packing size for the selected unit of measure
    private void onUomChanged ( SQL sql,
                                ComboBox cbxUom,
                                int productId,
                                TextField txtSize,
                                ObservableValue observable,
                                String oldValue,
                                String newValue) {


        // Resolves the selected unit name to its id in tbl_uom.
        int uomId = sql.getEntityId("tbl_uom", 
                " category_name = "
                + sql.getPString((String) cbxUom
                        .getSelectionModel()
                        .getSelectedItem()));
        
        try (Connection con = dbCon.getConnection()) {
            
            ResultSet productRs = dbCon
                    .csExecuteQuery(con, 
                            "SELECT size FROM tbl_product WHERE uom = "
                            + uomId + " AND id = " + productId);

            // A row exists only when the product's own unit is the selected one. Only then can the
            // packing size be edited.
            if (productRs.next()) {
                
                txtSize.setEditable(true);

                // A packing above 1 already saved on this invoice for the product wins over the
                // product's default size.
                ResultSet packingRs = dbCon
                        .csExecuteQuery(con,
                                "SELECT packing FROM tbl_invoice_detail WHERE invoice_id = "
                                + invoiceId + " AND product_id = "
                                + productId + " AND packing > 1");

                if (packingRs.next()) {
                    txtSize.setText(packingRs.getString("packing"));
                } else {
                    txtSize.setText(productRs.getString("size"));
                }

            } else {
                // Other units are fixed at a size of 1, meaning single pieces.
                txtSize.setEditable(false);
                txtSize.setText("1");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName())
                    .log(Level.SEVERE, null, ex);
        }
    }

    // Reloads available stock and prices scaled by the packing size
    private void onSizeChanged ( ReturnValue retVal,
                          TextField txtSize,
                          int productId,
                          SQL sql,
                          TextField txtBatchNo,
                          Label lblAvailable,
                          Formatter formatter,
                          Label lblPurchasePrice,
                          TextField txtPrice,
                          Label lblComment,
                          Label lblMrpPrice,
                          ObservableValue observable,
                          String oldValue,
                          String newValue) {

        // Sizes below 1 are forced to 1. The field's change will run this handler again with a
        // size of 1.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {

            // A size of 1 shows stock and prices per single unit, with no scaling.
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                        "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '"
                        + productId + "' AND batch_no = "
                        + sql.getPString(txtBatchNo));

                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                        "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                if (priceRs.next()) {

                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price")).toPlainString());

                    // The invoice type decides which price list column fills the price: retail,
                    // comment, or wholesale for anything else.
                    if (cboInvoiceType.getSelectionModel()
                            .getSelectedItem()
                            .equals(hTrans.trans("retail"))) {

                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price")).toPlainString());
                    }
                    else if (cboInvoiceType.getSelectionModel()
                            .getSelectedItem()
                            .equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    }
                    else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price")).toPlainString());
                    }

                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")).toPlainString());

                } else {
                    // When the batch has no price list entry, the fallback is the latest inbound
                    // stock record of the product (opening stock, purchase or stock in). It is
                    // ordered by date, then by id, newest first.
                    ResultSet detailRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                            + "WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "ORDER BY Date DESC , ID DESC LIMIT 1");

                    if (detailRs.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(detailRs.getDouble("purchase_price")).toPlainString());

                        // Objects.equals is used here so that having no invoice type selected
                        // falls through to wholesale.
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("sales_price")).toPlainString());
                        }
                        else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("comment")).toPlainString());
                        }
                        else {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("whole_sale_price")).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(detailRs.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(detailRs.getDouble("mrp")).toPlainString());
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }
        } else {

            // For a size above 1, stock is divided by the size and prices are multiplied by it.
            // For example, 120 units at size 12 shows 10 available, and a unit price of 5 becomes
            // 60.
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }

                ResultSet rsItem = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rsItem.next()) {

                    lblPurchasePrice.setText(
                            formatter.getAmtVal(rsItem.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());

                    // Unlike the other branches, this comparison calls equals on the selected item
                    // directly.
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {

                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    else {
                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }

                    lblComment.setText(formatter.getAmtVal(rsItem.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString()
                    );

                    lblMrpPrice.setText(formatter.getAmtVal(rsItem.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());

                } else {
                    // Same fallback as for size 1, but with every price scaled by the size.
                    ResultSet detailRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, mrp, pl.purchase_price FROM tbl_stock as s " +
                            "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                            "WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                            "ORDER BY Date DESC , ID DESC LIMIT 1");

                    if (detailRs.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(detailRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());

                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        else {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(detailRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(detailRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }
        }
    }
    
    // Drops the customer popup once it is hidden
    private void onCustomerPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    // Drops the description popup once it is hidden
    private void onDescriptionPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    // Drops the salesman popup once it is hidden
    private void onSalesmanPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    // Drops the barcode popup once it is hidden
    private void onBarcodePopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            barcodeAutoList = null;
        }
    }

    // Drops the bank popup once it is hidden
    private void onBankPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Always returns false, whatever table is passed.
     */
    private static Boolean disallowSelection(TableView table) {
        return false;
    }

    // Mutable holder for the batch number popup
    static class Ref {
        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }
}
