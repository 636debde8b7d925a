package com.briverio.esalesanalyst.module.invoice.memorized.insert;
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

public class MemorizedInvoiceInsert {

    public JFXComboBox<String> cboInvoiceType;
    private TableView<MemorizedInvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount,
            txtCharges,
            txtAfterCharges;

    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    private JFXAutoCompletePopup<AnchorPane> productAutoList;

    private JFXAutoCompletePopup<String> descriptionAutoList;

    private final Model model;

    private final Trans hTrans;

    private final Alerts alerts;

    private final DbConnection dbCon;

    /**
     * Recalculates one invoice row after its quantity changes. It rejects any increase that
     * exceeds the available stock, and otherwise refreshes the row's tax, tax in Rs and net total.
     * The quantity and bonusQty references hold the row's earlier quantity and bonus, so only the
     * increase over them is checked against stock.
     */
    private void updateRowTotalsOnQuantityChange(
        final ReturnValue retVal,
        final Label lblAvailable,
        final TextField txtQuantity,
        final TextField txtBonusQty,
        final AtomicReference quantity,
        final AtomicReference bonusQty,
        final Formatter formatter,
        final TextField txtPrice,
        final String rowSaleType,
        final Label lblMrpPrice,
        final TextField txtTax,
        final TextField txtTaxInRs,
        final TextField txtDiscountInRs,
        final TextField txtDiscount,
        final Label lblTotal,
        final int productId,
        final TextField txtBatchNo,
        final SQL sql,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // Only the increase is compared with stock. For example, with an earlier 5 + 1 and a
            // new 8 + 1, the increase is 3, and it must not exceed the available amount.
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)
                - ((double) quantity.get() + (double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                        "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // Restores the quantity so that quantity plus bonus equals the earlier
                    // recorded total, keeping whatever bonus is now entered.
                    txtQuantity.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtBonusQty)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("",
                        "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtQuantity.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }
            } else {
                double quantityPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice), tax;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    // For 3rd Schedule Goods, the tax is taken out of the MRP, which already
                    // includes it, rather than added to the price. For example, MRP 118 at 18%
                    // gives 118 - 118 / 1.18 = 18 per unit, so a quantity of 2 gives 36.
                    tax = retVal.getValueDouble(txtQuantity)
                        * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
                } else {
                    // For other sale types, tax is a percentage added on top of quantity times
                    // price. For example, 2 x 50 at 18% gives 18.
                    tax = quantityPrice * retVal.getValueDouble(txtTax) / 100;
                }

                txtTaxInRs.setText(formatter.getAmtVal(tax).toPlainString());

                double total = quantityPrice + tax, discount;

                // A discount typed in Rs takes priority. The percentage applies only while the Rs
                // field is empty, and it is taken from the total including tax. For example, a
                // total of 236 at 10% gives 23.6.
                if (txtDiscountInRs.getText().isEmpty()) {
                    discount = total * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discount = retVal.getValueDouble(txtDiscountInRs);
                }
                lblTotal.setText(formatter.getAmtVal(total - discount).toPlainString());
            }
        } else {
            double quantityForProduct = 0;
            // Sums stock across every stock row for the product, so returns and sales recorded as
            // negative quantities reduce the figure.
            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + (productId) + "'";
            // The batch filter is added only while the batch field is enabled. Otherwise, stock
            // from all batches counts.
            if (!txtBatchNo.isDisable()) {
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText());
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con, query);
                while (stockRs.next()) {
                    quantityForProduct += stockRs.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)
                - ((double) quantity.get() + (double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                        "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // Clearing is deferred with runLater so the field is not changed from inside
                    // the change event that is still being handled.
                    Platform.runLater(txtQuantity::clear);
                } else {
                    alerts.showErrorAlertUrdu("",
                        "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtQuantity::clear);
                }
            } else {
                double quantityPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice), tax, discount, total;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    tax = retVal.getValueDouble(txtQuantity)
                        * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
                } else {
                    tax = quantityPrice * retVal.getValueDouble(txtTax) / 100;
                }

                txtTaxInRs.setText(formatter.getAmtVal(tax).toPlainString());

                total = quantityPrice + tax;

                if (txtDiscountInRs.getText().isEmpty()) {
                    discount = total * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discount = retVal.getValueDouble(txtDiscountInRs);
                }

                lblTotal.setText(formatter.getAmtVal(total - discount).toPlainString());
            }
        }
    }

    /**
     * Sums the totals of every row in the table, not only the selected rows, and writes the grand
     * total and the total after charges. The fields are written inside the loop, so an empty table
     * leaves them as they were.
     */
    private void recalculateTotalAmount(
        final ReturnValue retVal,
        final Formatter formatter,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        double totalAmount = 0;
        ObservableList<MemorizedInvoiceModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel rowModel : selectedItems) {
            totalAmount += retVal.getValueDouble(rowModel.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            // Charges are added after rounding through getValWithoutDecimal. For example, rows
            // totalling 1000 with charges of 50 show 1050.
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * Looks up the size that the product defines for the chosen unit of measure. The size becomes
     * editable only when the product is stored with that unit. Otherwise it is locked at 1,
     * meaning single units.
     */
    private void loadSizeForUom(
        final SQL sql,
        final ComboBox cbxUom,
        final int productId,
        final TextField txtSize,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con = dbCon.getConnection()) {
            ResultSet sizeRs = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + productId);
            if (sizeRs.next()) {
                txtSize.setEditable(true);
                txtSize.setText(sizeRs.getString("size"));
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the available stock and prices for the product and batch, scaled by the pack size in
     * txtSize. A size of 1 means plain units. A larger size divides the stock and multiplies every
     * price.
     */
    private void loadStockAndPrices(
        final ReturnValue retVal,
        final TextField txtSize,
        final int productId,
        final SQL sql,
        final TextField txtBatchNo,
        final Label lblAvailable,
        final Formatter formatter,
        final Label lblPurchasePrice,
        final TextField txtPrice,
        final Label lblComment,
        final Label lblMrpPrice,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        // A size below 1 is treated as invalid and forced back to 1. No lookup happens on this
        // pass.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                    "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list "
                    + "WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (priceRs.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price")).toPlainString());
                    // The invoice type picks which price column fills the price field: retail uses
                    // sales_price, comment uses comment, and any other type uses whole_sale_price.
                    // The comment and MRP labels are always filled regardless of type.
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price")).toPlainString());
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price")).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")).toPlainString());
                } else {
                    // When the batch has no price list row, prices come from the product's most
                    // recent incoming stock entry (Opening Stock, Purchase or Stock In), ordered
                    // by date and then id. The batch is ignored here.
                    ResultSet fallbackPriceRs = dbCon.csExecuteQuery(con,
                        "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s "
                        + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND "
                        + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1");
                    if (fallbackPriceRs.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("purchase_price")).toPlainString());
                        // Objects.equals tolerates a null invoice type for this first comparison.
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("sales_price")).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("whole_sale_price")).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("mrp")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (stockRs.next()) {
                    // Stock is shown in packs. For example, 120 units with a size of 12 shows 10
                    // available.
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                    "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list "
                    + "WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (priceRs.next()) {
                    // Prices are per unit in the table, so each is multiplied by the size. For
                    // example, a unit price of 5 with a size of 12 gives 60 per pack.
                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")  * retVal.getValueDouble(txtSize)).toPlainString());
                } else {
                    ResultSet fallbackPriceRs = dbCon.csExecuteQuery(con,
                        "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s "
                        + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND "
                        + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1");
                    if (fallbackPriceRs.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Drops the popup reference once the popup hides, so a fresh list is built the next time it is
     * needed.
     */
    private void clearCustomerAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    /**
     * Always returns false, whatever table is passed.
     */
    private static Boolean notSelectable(TableView param) {
        return false;
    }

    /**
     * Holder whose batch-number popup field can be reassigned from code that cannot reassign a
     * local variable.
     */
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    /**
     * Drops the description popup reference once it hides, so the next suggestion list is built
     * anew.
     */
    private void clearDescriptionAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    /**
     * Drops the salesman popup reference once it hides.
     */
    private void clearSalesManAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    /**
     * Drops the product popup reference once it hides.
     */
    private void clearProductAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            productAutoList = null;
        }
    }

    /**
     * Drops the bank popup reference once it hides.
     */
    private void clearBankAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            bankAutoList = null;
        }
    }
}
