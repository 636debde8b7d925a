package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class InvoiceInsert {

    public HBox hbxBankDetails;
    public JFXComboBox<String> cboInvoiceOn;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtCustomerName, txtTotalAmount, txtCharges, txtAfterCharges,
                txtDiscount, txtDiscountInPercentage, txtTax, txtPayable,
                txtPaidAmount, txtTotalBalance;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    /**
     * Balance is payable minus paid, passed through getValWithoutDecimal. With payable 1500 and
     * paid 1000 it shows 500.
     */
    private void updateTotalBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * When no customer name is entered, the paid amount is forced to the full payable, so the
     * balance always comes out as zero. With a customer named, paid is left as typed and any
     * difference stays as balance.
     */
    private void updatePaidAmountAndBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
        }
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * The first non-zero field picks the formula, so the fixed discount wins over the percentage
     * discount. A fixed discount is taken off total plus charges before tax. With total 1000,
     * charges 50, discount 50 and tax 5, that is 1000 and then 1050.
     */
    private void updatePayableFromAmounts(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscount) != 0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtCharges) != 0) {
            double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else {
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * Only one invoice discount may be in use at a time. A non-empty fixed discount disables the
     * percentage field, and clearing it enables the field again. Payable is recomputed the same
     * way in both cases.
     */
    private void onDiscountChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This mirrors onDiscountChanged. A non-zero percentage disables the fixed discount field, and
     * payable is then based on after-charges.
     */
    private void onDiscountInPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscount.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This recalculates payable like onDiscountInPercentageChanged but leaves the enabled state of
     * the discount fields alone.
     */
    private void recalcPayableOnPercentDiscount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This compares against the translated labels, so the "cash" and "bank" keys must match the
     * combo items. Any other selection leaves the bank details visibility as it was.
     */
    private void onInvoiceOnChanged(ActionEvent event) {

        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            hbxBankDetails.setVisible(false);
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            hbxBankDetails.setVisible(true);
        }
    }

    /**
     * The popup is built lazily the first time the field shows and reused while it stays non-null.
     * The value of showing comes from the listener.
     */
    private void setupBatchNoAutoList(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal, Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice, int finalProductId, Label lblPurchasePrice, Formatter formatter, ReturnValue retVal, ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // A suggestion carries extra text after the separator character. Only the part
                // before it is kept as the batch number.
                String[] textParts = text.split("\u02d1");
                txtBatchNo.setText(textParts[0]);
                // A blank batch clears the row's quantity, price and totals instead of looking up
                // stock for an empty batch.
                if (!txtBatchNo.getText().trim().isEmpty()) {
                    calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
                                         txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize,
                                         lblComment, lblMrpPrice);
                } else {
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }

                // The purchase price shown is per unit times size. The batch's price list entry is
                // used first.
                try (Connection con1 = dbCon.getConnection();
                     PreparedStatement psPrice = con1.prepareStatement("SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = ? and p.batch_no = ?")){
                    psPrice.setString(1, String.valueOf(finalProductId));
                    psPrice.setString(2, txtBatchNo.getText().trim());
                    ResultSet rs2 = psPrice.executeQuery();
                    if (rs2.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        // With no price list row for this batch, the fallback is the most recent
                        // purchase-type stock entry for the product, newest by date and then id.
                        // If that finds nothing too, the label keeps its previous text.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
        // remove auto-suggestions list. if it's not being used.
        else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * The total is re-summed from the rows that remain, rather than subtracting the removed row.
     */
    private void removeSelectedRowAndRecalc(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);

        double totalAmountForDelete = 0;
        int as = tblInvoice.getItems().size();
        for (int i = 0; i < as; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        // With no rows left, the fields are cleared instead of showing zero.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    /**
     * The text fields are written inside the loop, so an empty table leaves them unchanged.
     */
    private void recalcTotalsFromTable(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalAmount1 = 0;
        ObservableList<InvoiceModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
        for (InvoiceModel model1 : sel2) {
            totalAmount1 += retVal.getValueDouble(model1.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * After-charges is always total plus charges, with no discount or tax.
     */
    private void updateAfterCharges(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {

        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }

    /**
     * A flat row discount is subtracted after tax and disables the percentage discount field. With
     * qty 2, price 100 and tax 10, afterTax is 220, and a discount of 20 gives a total of 200.
     */
    private static void updateRowTotalFromDiscountInRs(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            // For "3rd Schedule Goods", tax is taken out of the MRP, which is treated as
            // tax-inclusive, and the row price is ignored. With MRP 118, tax 18 and qty 2, that is
            // 2 * (118 - 100) = 36.
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());

        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * A percentage above 100 is rejected and the field is cleared. Clearing fires this listener
     * again with empty text, which re-enables the flat discount field.
     */
    private void onRowDiscountChanged(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInRs.setDisable(false);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
                } else {
                    result = totalPrice * retVal.getValueDouble(txtTax) / 100;
                }
                double afterTax = totalPrice + result;
                lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());

            } else {
                txtDiscountInRs.setDisable(true);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
                } else {
                    result = totalPrice * retVal.getValueDouble(txtTax) / 100;
                }
                double afterTax = totalPrice + result;
                // The percentage discount applies to the after-tax amount. With afterTax 220 and
                // 5%, the discount is 11 and the total is 209.
                double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
                lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
            }
        }
    }

    /**
     * Tax above 100 is rejected and the field is cleared, which triggers a recalculation at zero
     * tax.
     */
    private void onRowTaxChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            // The tax amount is shown separately so the row can keep it apart from the total.
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            // An empty flat discount means the percentage discount is used. Only one of the two
            // can be enabled at a time.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * This is the same row calculation as onRowTaxChanged without the range check. It is static,
     * so it can be bound to quantity and price changes without an instance.
     */
    private static void applyRowTaxAndTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
        } else {
            result = totalPrice * retVal.getValueDouble(txtTax) / 100;
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This is the same row calculation as applyRowTaxAndTotal and is kept in step with it.
     */
    private static void applyRowTaxAndTotalAgain(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
        } else {
            result = totalPrice * retVal.getValueDouble(txtTax) / 100;
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }
}
