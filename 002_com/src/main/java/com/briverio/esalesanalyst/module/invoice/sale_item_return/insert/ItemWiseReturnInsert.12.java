package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class ItemWiseReturnInsert {

    private TableView<ItemWiseReturnModel> tblInvoice;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtPayable;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;

    }

    /**
     * Handles showing and hiding of the batch-number autocomplete popup for one row;
     * productIdFinal and finalProductId are used by different steps and both must name the same
     * product.
     */
    private void onBatchNoPopupShowing(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal, Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice, int finalProductId, Label lblPurchasePrice, Formatter formatter, ReturnValue retVal, ObservableValue p, Boolean o, Boolean showing) {
        // The popup is built once per showing cycle and reused while it stays non-null; any event
        // with showing false drops it, so the next showing builds a fresh popup and reloads the
        // list.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                final String text = txtBatchNo.getText();
                // keep only the batch number before the separator
                String[] textParts = text.split("\u02d1");
                // Selecting an entry puts the whole display text into the field, so only the part
                // before the separator is kept as the batch number used by the lookups below.
                txtBatchNo.setText(textParts[0]);
                // An empty batch number clears the quantity, price and total fields instead of
                // calculating, so no stale values remain from a previous batch.
                if (!txtBatchNo.getText().isEmpty()) {
                    calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                } else {
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }
                try (Connection con1 = dbCon.getConnection();) {
                    // Prefer the purchase price recorded for this exact product and batch; the
                    // result is scaled by the pack size in txtSize, so a price of 50 with size 12
                    // shows 600.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                    if (rs2.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        // Without a batch price, fall back to the newest purchase-price stock
                        // entry for the product, ordered by date and then id so same-day rows
                        // resolve to the latest one. If neither query finds a row,
                        // lblPurchasePrice keeps its old text.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });

        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void onDeleteRowClicked(ReturnValue rv, Formatter formatter,MouseEvent event) {
        // Relies on a row being selected; with no selection the index passed to remove is -1.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        ItemWiseReturnModel model;
        double totalAmountForDelete = 0;
               // Totals are summed again from the remaining rows after removal, not adjusted by
               // the removed row.
               int as = tblInvoice.getItems().size();
               for (int i = 0; i < as; i++) {
                
                model = (ItemWiseReturnModel) tblInvoice.getItems().get(i);
                totalAmountForDelete += rv.getValueDouble(model.getClmTotal());
            } 
                  
               
            // Charges are added after the item total; total 500 with charges 20 gives 520.
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete+rv.getValueDouble(txtCharges)).toPlainString());
            // With no rows left the summary fields are cleared rather than left showing zero.
            if (tblInvoice.getItems().isEmpty()) {
                txtTotalAmount.clear();
                txtAfterCharges.clear();
                txtPayable.clear();
            }
            
       

    }

    private void recalcTableTotals(ReturnValue rv, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        double totalAmount=0;
        // The whole table is summed on every change; the summary fields are only written inside
        // the loop, so an empty table leaves them unchanged.
        ObservableList<ItemWiseReturnModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model : sel2) {
            totalAmount+=rv.getValueDouble(model.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount+rv.getValueDouble(txtCharges)).toPlainString());
        }
    }

    private void recalcAfterCharges(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
          // Recomputed from the displayed total so a change in charges never needs the rows again.
          txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)+rv.getValueDouble(txtCharges)).toPlainString());
    }

    private static void onDiscountInRsChanged(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal,Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result =rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            // Entering a fixed discount disables the percentage field, so only one kind of
            // discount applies at a time; clearing it re-enables the percentage field.
            txtDiscount.setDisable(true);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = rv.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }
    }

    private void onDiscountChanged(ReturnValue rv, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        // Percentages over 100 are rejected and the field is cleared; clearing fires this listener
        // again with empty text, which restores the undiscounted total.
        if (rv.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            // The percentage discount is taken from the after-tax total, not from the pre-tax
            // price.
            txtDiscountInRs.setDisable(true);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }

    }

    private void onTaxChanged(ReturnValue rv, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
        // Tax above 100 percent is rejected and cleared; the cleared field is then read as zero
        // tax on the next change.
        if (rv.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 // For 3rd Schedule Goods the tax is taken out of the MRP rather than added to the
                 // price: with MRP 118, tax 18 and quantity 2, tax is 2 × (118 − 118/1.18) = 36.
                 // Otherwise tax is price-based: quantity 2, price 100, tax 18 gives 36.
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount;
            // A fixed discount amount takes priority over the percentage; the percentage applies
            // only while the amount field is empty. A 10% discount on an after-tax 236 gives
            // 212.40.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = rv.getValueDouble(txtDiscountInRs);
            }
            // The tax amount field shows only the tax part, before any discount is subtracted.
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private static void onQuantityChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
        double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    private static void  onPriceChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
        double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    private static void onTaxPercentChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs, Formatter formatter,Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
         double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
         double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    private void onUomChanged(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
        // Resolves the selected unit name to its id before matching it against the product's own
        // unit.
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection();) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + finalProductId1);
            // When the chosen unit is the product's own unit, its stored size is shown and may be
            // edited; any other unit locks the size at 1.
            if (rs1.next()) {
                txtSize.setEditable(true);
                txtSize.setText(rs1.getString("size"));
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
