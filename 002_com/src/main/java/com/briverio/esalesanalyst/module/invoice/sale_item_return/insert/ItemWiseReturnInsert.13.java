package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class ItemWiseReturnInsert {

    public JFXComboBox<String> cboInvoiceType;
    private final DbConnection dbCon;

    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtPayable;

    private final Trans hTrans;
    public int editInvoiceId;
    private final Model model;

    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    private void onSizeChanged(final ReturnValue retVal, final TextField txtSize, final int finalProductId1,
            final SQL sql, final TextField txtBatchNo, final Label lblAvailable, final Formatter formatter,
            final Label lblPurchasePrice, final TextField txtPrice, final Label lblComment, final Label lblMrpPrice,
            final int finalProductId2, final Label lblAvgPurchasePrice, final ObservableValue observable,
            final String oldValue, final String newValue) {
        // A size below 1 is reset to "1". Setting the text fires this listener again, and that
        // second pass takes the size-1 branch, so the labels are refreshed by that call and not by
        // this one.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else {
            // At size 1 values are shown per unit as stored. The else branch scales them by the
            // size: available stock is divided by it and prices are multiplied by it.
            if (retVal.getValueDouble(txtSize) == 1) {
                try (Connection con = dbCon.getConnection()) {
                    // Available stock is the sum of all stock movements for this product and
                    // batch, so it is a net figure, not a count of rows.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock "
                            + "WHERE product_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                    }
                    ResultSet rs1 = dbCon.csExecuteQuery(con,
                            "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp "
                            + "FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                        // The invoice type picks which price fills the price field: retail uses
                        // sales_price, "comment" uses the comment column, and anything else uses
                        // whole_sale_price. The comparison is against the translated text, so the
                        // combo items must come from the same hTrans.trans keys.
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                .equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());
                    } else {
                        // No price list entry for this batch: fall back to the latest stock entry's prices
                        ResultSet rs5 = dbCon.csExecuteQuery(con,
                                "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price," +
                                        " pl.mrp FROM tbl_stock as s" +
                                        " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                                        "WHERE product_id = '" + finalProductId1 +
                                        "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                    .equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp")).toPlainString());
                        }
                    }
                    // This query runs on a second connection opened while the outer one is still
                    // open. Its SQLException is logged here, so a failure does not undo the labels
                    // already filled above.
                    try (Connection con1 = dbCon.getConnection()) {
                        // Average purchase price for the batch. When both the balance sum and the
                        // quantity sum are positive, it is balance/quantity, e.g. 500 / 50 = 10.
                        // When only the balance is positive, the balance itself is used. Otherwise
                        // it falls back to the newest pur_price above zero for the batch.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0"
                                + " AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                                + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo)
                                + " AND pur_price > 0"
                                + " ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo));
                        if (rs5.next()) {
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock "
                            + "WHERE product_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs.next()) {
                        // Stock is shown in units of the chosen size, e.g. 24 in stock with size
                        // 12 shows 2.
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price,"
                            + " whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                            + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        // Prices are per single piece, so they scale up to the size, e.g. 10 × 12
                        // = 120.
                        lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                .equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        // No price list entry for this batch: fall back to the latest stock entry's prices
                        ResultSet rs5 = dbCon.csExecuteQuery(con,
                                "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price," +
                                        " pl.mrp FROM tbl_stock as s" +
                                        " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                                        "WHERE product_id = '" + finalProductId1 +
                                        "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                    .equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0"
                                + " AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                                + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo)
                                + " AND pur_price > 0"
                                + " ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo));
                        if (rs5.next()) {
                            // The average purchase price is scaled by size the same way as the
                            // other prices.
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private void handleBatchNoFocus(final Ref ref, final SQL sql, final TextField txtBatchNo,
            final ArrayList list, final AtomicReference batchNo, final int productId, final TextField txtPrice,
            final Formatter formatter, final TextField txtTax, final TextField txtDiscount, final Label lblMrpPrice,
            final Label lblAvailable, final ReturnValue retVal, final TextField txtSize, final Label lblPurchasePrice,
            final int finalProductId, final Label lblItemName, final TextField txtQuantity,
            final TextField txtBonusQty, final Label lblTotal, final Label lblAvgPurchasePrice,
            final Label lblComment, final ObservableValue observable, final Boolean oldValue, final Boolean showing) {
        // The autocomplete popup is built only on the first show after it was cleared. On hide the
        // reference is reset, so every new show gets a fresh popup bound to the current list.
        if ((showing) && (ref.batchNoAutoList == null)) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // Keep only the batch number in front of the separator
                String[] textParts = text.split("\u02d1");
                txtBatchNo.setText(textParts[0]);
                // An empty batch number clears the row's quantity, price and totals in the else
                // branch further down.
                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        // When the chosen batch matches the batch this row was loaded with, the
                        // saved return line is reloaded, so the edited invoice shows its stored
                        // price, tax, discount and MRP.
                        if (txtBatchNo.getText().equals(batchNo.get())) {
                            // The row is found by return id, product and the original batch, so
                            // editInvoiceId must be set before the popup is used.
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, "
                                    + "discount, mrp FROM tbl_item_wise_return_detail WHERE return_id = '"
                                    + editInvoiceId + "' AND product_id = '" + productId + "' "
                                    + "AND batch_no = " + sql.getPString((String) batchNo.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());
                                // Tax and discount are only overwritten when the stored column is
                                // not null. A null leaves the value already in the field.
                                if (rs3.getString("tax") != null) {
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                }
                                if (rs3.getString("discount") != null) {
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                }
                                lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                            }
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con2,
                                        "SELECT SUM(quantity) AS qty FROM tbl_stock as s "
                                        + "WHERE product_id = '" + productId + "' "
                                        + "AND batch_no = " + sql.getPString((String) batchNo.get()));
                                while (rs4.next()) {
                                    // A stock sum of zero or less shows "0" and is not divided by
                                    // the size.
                                    if (rs4.getDouble("qty") > 0.00) {
                                        lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                                    } else {
                                        lblAvailable.setText("0");
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p "
                                        + "WHERE p.p_id = '" + productId + "' and p.batch_no = "
                                        + sql.getPString(txtBatchNo));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3,
                                                "SELECT pur_price FROM tbl_stock AS s "
                                                + "WHERE product_id = '" + productId + "' "
                                                + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                                + "AND pur_price IS NOT Null "
                                                + "ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // calcBatchWiseProduct fills in the remaining fields for the newly
                            // picked batch after the purchase price is set.
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
                                    txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice,
                                    txtSize, lblComment, lblMrpPrice);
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
            // Clearing the reference on hide lets the next show rebuild the popup.
            ref.batchNoAutoList = null;
        }
    }

    /**
     * This handler uses the selected index directly, so a row must be selected when it is clicked.
     */
    private void onDeleteRowClicked(final ReturnValue retVal, final Formatter formatter, final MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        double totalAmountForDelete = 0.0;
        int as = tblInvoice.getItems().size();
        // The total is rebuilt from the remaining rows rather than by subtracting the removed one,
        // so it always matches the table contents.
        for (int i = 0; i < as; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete = totalAmountForDelete + retVal.getValueDouble(model.getClmTotal());
        }
        txtTotalAmount.setText((formatter.getValWithoutDecimal(totalAmountForDelete)).toPlainString());
        // The after-charges figure is the new total plus the current charges, shown without
        // decimals.
        txtAfterCharges.setText((formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges))).toPlainString());
        // When the last row is removed, the totals are cleared instead of showing 0, and payable
        // is cleared as well.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    private void recalcAfterCharges(final Formatter formatter, final ReturnValue retVal,
            final ObservableValue observable, final String oldValue, final String newValue) {
        // The after-charges figure follows every change, as total plus charges, e.g. 1000 + 50 =
        // 1050.
        txtAfterCharges.setText((formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount)
                + retVal.getValueDouble(txtCharges))).toPlainString());
    }

    private static void recalcRowTotal(final TextField txtDiscountInRs, final TextField txtDiscount,
            final ReturnValue retVal,
            final TextField txtQuantity, final TextField txtPrice, final String rowSaleType, final Label lblMrpPrice,
            final TextField txtTax,
            final Label lblTotal, final Formatter formatter, final ObservableValue observable, final String oldValue,
            final String newValue) {
        // An amount typed in the Rs discount field takes priority: the percent discount field is
        // disabled while it holds text and enabled again when it is empty.
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            // For "3rd Schedule Goods" the tax is taken out of the MRP instead of being added to
            // the price. With MRP 118 and tax 18, each unit carries 118 − 118/1.18 = 18, so
            // quantity 2 gives 36.
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = (retVal.getValueDouble(txtQuantity)) * (retVal.getValueDouble(lblMrpPrice)
                        - (retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100)));
            } else {
                // Other goods pay tax on the line price, e.g. quantity 2 × price 50 = 100 at 10%
                // gives 10, for a total of 110.
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = (retVal.getValueDouble(txtQuantity)) * (retVal.getValueDouble(lblMrpPrice)
                        - (retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            // The Rs discount is taken off after tax as a flat amount, e.g. 110 − 5 = 105. It is
            // not scaled by quantity.
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }
}
