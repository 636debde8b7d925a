package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class MemorizedInvoiceInsert {

    private TableView<MemorizedInvoiceModel> tblInvoice;

    // Row Totals
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtPayable;

    /**
     * Identifies the memorized invoice whose saved detail rows are reloaded when the original
     * batch is reselected.
     */
    public int memorizeInvId;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void onBatchNoShowingChanged(
            Ref ref,
            final SQL sql,
            final TextField txtBatchNo,
            final ArrayList batchNoAutoListItems,
            final AtomicReference batchNoOld,
            final int productId,
            final TextField txtPrice,
            final Formatter formatter,
            final TextField txtTax,
            final TextField txtDiscount,
            final TextField txtDiscountInRs,
            final Label lblMrpPrice,
            final Label lblAvailable,
            final ReturnValue retVal,
            final TextField txtSize,
            final Label lblPurchasePrice,
            final int finalProductId,
            final Label lblItemName,
            final TextField txtQuantity,
            final TextField txtBonusQty,
            final Label lblTotal,
            final Label lblAvgPurchasePrice,
            final Label lblComment,
            ObservableValue observable, Boolean oldValue, Boolean showing
    ) {
        // The popup is built once per showing cycle. When the field stops showing, the reference
        // is dropped, so the next showing builds a fresh popup with the current items.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, batchNoAutoListItems, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // Suggestion text carries extra details after the "ˑ" separator. Only the part
                // before it is kept as the batch number, and every later lookup and comparison
                // uses that trimmed value.
                String[] textParts = text.split("ˑ");
                txtBatchNo.setText(textParts[0]);
                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        if (txtBatchNo.getText().equals(batchNoOld.get())) {
                            // Same batch as the saved row, so the row's stored price, tax,
                            // discounts and MRP are reloaded from the memorized invoice detail for
                            // this invoice and product. Tax and the two discounts are only
                            // overwritten when the stored column is not null, so a null keeps
                            // whatever the field already holds.
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, discount, discount_in_amt, mrp FROM tbl_memorize_invoice_detail WHERE invoice_id = '" + memorizeInvId + "' AND p_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNoOld.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());
                                if (rs3.getString("tax") != null) {
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                }
                                if (rs3.getString("discount") != null) {
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                }
                                if (rs3.getString("discount_in_amt") != null) {
                                    txtDiscountInRs.setText(formatter.getAmtVal(rs3.getDouble("discount_in_amt")).toPlainString());
                                }
                                lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                                System.out.println("Mrp Price fetch from db : " + lblMrpPrice.getText());
                            }
                            try (Connection con2 = dbCon.getConnection()) {
                                // Available stock is summed over all stock movements for this
                                // product and batch, then divided by the pack size in txtSize. For
                                // example, 240 units with size 12 shows 20. A sum of zero or less
                                // shows "0" without dividing.
                                ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNoOld.get()));
                                while (rs4.next()) {
                                    if (rs4.getDouble("qty") > 0) {
                                        lblAvailable.setText(formatter.getQtyVal((rs4.getDouble("qty") / retVal.getValueDouble(txtSize))).toPlainString());
                                    } else {
                                        lblAvailable.setText("0");
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // A different batch was picked. Purchase price comes from the price
                            // list for this product and batch, scaled by pack size. For example,
                            // 3.50 per unit with size 12 shows 42.00.
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    // No price list row for the batch. Falls back to the latest
                                    // purchase price on an opening, purchase or stock-in movement
                                    // for the product, ordered by date and then ID, regardless of
                                    // batch. If that is also absent, the label keeps its previous
                                    // text.
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Runs only for a changed batch. Reselecting the original batch keeps
                            // the reloaded saved values instead of recalculating them.
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void onDeleteRowClicked(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        // Calculate Total Amount 
        double totalAmountForDelete = 0;
        // The invoice total is rebuilt from the remaining rows' totals, then charges are added on
        // top. For example, rows of 300 and 200 with 50 in charges give 500 and 550.
        int as = tblInvoice.getItems().size();
        for (int i = 0; i < as; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());

        // Calculate After Charges
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        // Once the last row is gone, the totals are blanked rather than left showing 0.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    private void onChargesOrTotalChanged(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        // After-charges is always the total plus charges, recalculated whenever either one
        // changes.
        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }


    // Holds the batch number popup, created when the batch field starts showing
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;

    }

    private static void onDiscountInRsChanged(
            TextField txtDiscountInRs,
            TextField txtDiscount, ReturnValue retVal,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            Label lblTotal,
            Formatter formatter,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            // For 3rd Schedule Goods, tax is taken out of the MRP, which already includes it,
            // rather than added on the price. For example, with MRP 118, tax 18 and quantity 2,
            // the tax is 2 × (118 − 118 / 1.18) = 36. In every other case the tax is on quantity ×
            // price. For example, 2 × 50 at 10% gives 10, for 110 after tax.
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            // An amount discount is subtracted as a flat sum. For example, 110 after tax with 15
            // off gives 95. While it has text, the percentage field is disabled, so only one kind
            // of discount applies at a time.
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    private void onDiscountChanged(
            ReturnValue retVal,
            TextField txtDiscount,
            TextField txtDiscountInRs,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            Label lblTotal,
            Formatter formatter,
            ObservableValue observable, String oldValue, String newValue
    ) {
        // Percentages above 100 are rejected. Clearing the field fires this listener again with
        // empty text, which re-enables the amount discount and resets the total to after-tax.
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscountInRs.setDisable(true);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            // The percentage discount applies to the after-tax amount, not to the base price. For
            // example, 110 at 5% takes off 5.5, giving 104.5.
            double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    private void onTaxChanged(
            ReturnValue retVal,
            TextField txtTax,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTaxInRs,
            Formatter formatter,
            TextField txtDiscountInRs,
            TextField txtDiscount,
            Label lblTotal,
            ObservableValue observable, String oldValue, String newValue
    ) {
        // Tax over 100 is rejected and cleared. Clearing it re-enters this listener with a tax of
        // 0.
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            // The amount discount takes precedence whenever it has text. Otherwise the percentage
            // is used, and an empty percentage counts as no discount.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    /**
     * Recomputes tax in currency and the row total from the current quantity, price, tax and
     * discount, using the same formulas as the tax listener but without the 100% limit.
     */
    private static void recalcRowTaxAndTotal(
            ReturnValue retVal,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            TextField txtTaxInRs,
            Formatter formatter,
            TextField txtDiscountInRs,
            TextField txtDiscount,
            Label lblTotal,
            ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            // This calculate if we keep discount in rs empty
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            // Discount in rs 
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }

    /**
     * Same calculation as recalcRowTaxAndTotal, kept as a separate listener target.
     */
    private static void recalcRowTaxAndTotal2(
            ReturnValue retVal,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            TextField txtTaxInRs,
            Formatter formatter,
            TextField txtDiscountInRs,
            TextField txtDiscount,
            Label lblTotal,
            ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            // This calculate if we keep discount in rs empty
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            // Discount in rs 
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }

    private void onBonusQtyChanged(
            ReturnValue retVal,
            Label lblAvailable,
            TextField txtQuantity,
            TextField txtBonusQty,
            AtomicReference quantity,
            AtomicReference bonusQty,
            Formatter formatter,
            int productId,
            TextField txtBatchNo,
            SQL sql,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // Compares only the increase over what this row already held. For example, a saved 5 +
            // 1 edited to 6 + 2 needs 2 more units. With nothing available, any increase is
            // refused and bonus is set back so that quantity plus bonus equals the saved total.
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) - ((double) quantity.get() + (double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    txtBonusQty.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtBonusQty.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                }
            }
        } else {
            double quantityForProduct = 0;
            // Stock is read fresh from the database here rather than from lblAvailable. The batch
            // condition is added only while the batch field is enabled, so products without
            // batches are checked against all their stock.
            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "'";
            if (!txtBatchNo.isDisable()) {
                query = query + "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText());
            }
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con1, query);
                while (rs3.next()) {
                    quantityForProduct += rs3.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) - ((double) quantity.get() + (double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred to a later pulse, so it runs after this change
                    // notification has finished instead of changing the field inside its own
                    // listener.
                    Platform.runLater(txtBonusQty::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtBonusQty::clear);
                }
            }
        }
    }

}
