package com.briverio.esalesanalyst.module.invoice.detail.insert;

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

public class InvoiceInsert {

    private TableView<InvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtPayable;

    public int editInvoiceId;

    private final Model model;

    private final DbConnection dbCon;
    private final Trans hTrans;
    private final Alerts alerts;

    static class Ref {
        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    private void setupBatchNoAutoList(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, AtomicReference batchNo, int productId, TextField txtPrice, Formatter formatter, TextField txtTax, TextField txtDiscount, TextField txtDiscountInRs, Label lblAvailable, ReturnValue retVal, TextField txtSize, Label lblPurchasePrice, int finalProductId, Label lblItemName, TextField txtQuantity, TextField txtBonusQty, Label lblTotal, Label lblAvgPurchasePrice, Label lblComment, Label lblMrpPrice, ObservableValue observable, Boolean oldValue, Boolean showing) {
        // Autocomplete for Batch No.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // Autocomplete entries carry extra text after the "ˑ" separator; only the part
                // before it is kept as the batch number. With no separator, the whole text is
                // kept.
                String[] textParts = text.split("ˑ");
                text = textParts[0];
                txtBatchNo.setText(text);

                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        // When the batch typed matches the batch held for this row, the saved
                        // invoice-detail values are restored rather than the price-list values
                        // being recalculated.
                        if (txtBatchNo.getText().equals(batchNo.get())) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, discount, discount_in_amt FROM tbl_invoice_detail WHERE invoice_id = '" + editInvoiceId + "' AND product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNo.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());

                                if (rs3.getString("tax") != null)
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                if (rs3.getString("discount") != null)
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                if (rs3.getString("discount_in_amt") != null)
                                    txtDiscountInRs.setText(formatter.getAmtVal(rs3.getDouble("discount_in_amt")).toPlainString());
                            }

                            // Populate Stock
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNo.get()));
                                while (rs4.next()) {
                                    if (rs4.getDouble("qty") > 0)
                                        lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                                    else
                                        lblAvailable.setText("0");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // Purchase Rate
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    // Get Purchase Rate on tbl_stock
                                    try (Connection con3 = dbCon.getConnection()) {
                                        // If no price-list entry exists for the batch, the newest
                                        // purchase-type stock row for the product is used, with
                                        // any batch. If none is found, the label keeps its
                                        // previous value.
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Batch-wise item details are recalculated only when a different batch
                            // is chosen. Reselecting the row's own batch restores the values saved
                            // with the invoice instead.
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // An empty batch resets the quantity, price and totals so that no values from
                    // the previous batch stay behind.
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

    private void removeSelectedInvoiceRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        // Remove Selected Row
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();

        // The selected index is used without a check; the totals below are recomputed from the
        // rows that remain.
        tblInvoice.getItems().remove(selRow);

        // Calculate Total Amount
        double totalAmountForDelete = 0;

        int as = tblInvoice.getItems().size();
        for (int i = 0; i < as; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
        }

        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        // The after-charges total is the total amount plus the charges.
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        // When no rows are left, the totals are cleared rather than shown as 0.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    private void updateAfterChargesOnTotalChange(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }

    private static void updateTotalOnDiscountInRsChange(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result;
            // For "3rd Schedule Goods" the tax is taken from the MRP, which already includes tax,
            // so the tax per unit is MRP − MRP/(1+rate). For example, with MRP 118 and tax 18, tax
            // = 18 per unit, times the quantity. Other goods are taxed on quantity × price.
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            double afterTax = totalPrice + result;

            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);

            // A discount in Rs is taken off the taxed total as a flat amount. In this branch the
            // percentage field is disabled, so only one kind of discount applies.
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private void updateTotalOnDiscountChange(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Discounts over 100% are rejected and the field is cleared. Clearing it sets off this
        // listener again, and the empty branch then rebuilds the total and enables the Rs discount
        // field again.
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (double) ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;

            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscountInRs.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (double) ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            // A percentage discount is applied after tax. For example, a 1000 total with 10% tax
            // gives 1100; with 5% off that becomes 1100 − 55 = 1045.
            double afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private void updateTotalOnTaxChange(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        // Tax over 100% is rejected and the field is cleared. The listener then runs again with
        // tax 0.
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (double) ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = (totalPrice + result);
            double afterDiscount;
            // A discount in Rs takes priority; the percentage discount is used only while the Rs
            // field is empty. An empty percentage field counts as 0.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = (double) ((afterTax * retVal.getValueDouble(txtDiscount)) / 100);
            } else
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private static void recalcRowTotalAndTaxInRs(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

        double result = 0.0;
        // Calc for Tax
        if ("3rd Schedule Goods".equals(rowSaleType))
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
        else {
            result = (double) ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;

        // Percentage discount unless a discount in Rs is given.
        if (txtDiscountInRs.getText().isEmpty())
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
        else
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private static void recalcRowTotalAndTaxInRsListener(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

        double result = 0.0;
        // Calc for Tax
        if ("3rd Schedule Goods".equals(rowSaleType))
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
        else {
            result = (double) ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;

        // Percentage discount unless a discount in Rs is given.
        if (txtDiscountInRs.getText().isEmpty())
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
        else
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private void validateQuantityAgainstStock(ReturnValue retVal, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, AtomicReference quantity, AtomicReference bonusQty, Formatter formatter, int productId, TextField txtBatchNo, SQL sql, ObservableValue observable, String oldValue, String newValue) {
        // Allow to sell only available stock.
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // The quantities already on this row (quantity, bonusQty) are subtracted first, so an
            // edited row is only checked for the extra amount it asks for. For example, with 5+1
            // already taken and 8+1 typed, only 3 more is needed.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - ((Double) quantity.get() + (Double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // When no stock is available, the bonus field is set to the old total minus
                    // the new quantity, so quantity plus bonus goes back to the earlier total.
                    txtBonusQty.setText(formatter.getQtyVal((Double) quantity.get() + (Double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtBonusQty.setText(formatter.getQtyVal((Double) quantity.get() + (Double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                }
            }
        } else {//Product Has Any Quantity
            double quantityForProduct = 0.0;

            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "'";

            if (!txtBatchNo.isDisable()) {
                // The batch filter is added only while the batch field is enabled; otherwise stock
                // is summed across all batches. Empty batch numbers are excluded.
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo);
            }

            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con1, query);

                while (rs3.next()) {
                    quantityForProduct += rs3.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - ((Double) quantity.get() + (Double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred with runLater so the bonus field is not changed while
                    // its own change listener is still running.
                    Platform.runLater(txtBonusQty::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtBonusQty::clear);
                }
            }
        }
    }
}
