package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

public class InvoiceInsert {

    public JFXComboBox<String> cboInvoiceType;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    
    /**
     * On a bonus quantity change, caps the bonus so that bonus plus quantity never goes past the
     * available stock; the regular quantity is left as it is.
     */
    private void checkBonusQtyAvailable(ReturnValue retVal, TextField txtBonusQty, TextField txtQuantity, Label lblAvailable, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValueDouble(txtBonusQty) + retVal.getValueDouble(txtQuantity) > retVal.getValueDouble(lblAvailable)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                // The bonus is reduced to the room left after the quantity, for example 10
                // available with 7 ordered gives a bonus of 3.
                txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
            } else {
                alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
            }
        }
    }

    /**
     * On a quantity change, rejects a total of quantity plus bonus above the available stock,
     * otherwise recomputes tax, discount and the line total from the current fields.
     */
    private void checkQtyAvailable(ReturnValue retVal, TextField txtQuantity, TextField txtBonusQty, Label lblAvailable, Formatter formatter, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        // Quantity and bonus draw on the same stock, so their sum is compared with the available
        // figure; for example 8 plus 3 against 10 fails and the quantity is reset to 10 - 3 = 7.
        if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
            } else {
                alerts.showErrorAlertUrdu(hTrans.trans("a_title_error"), "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
            }
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                // tax is taken out of the MRP, which already includes it
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - ((retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)))));
            } else {
                // Other sale types add tax on top of the price: quantity 5 at price 100 and 10%
                // tax gives 50.
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            // A rupee discount, when present, wins over the percentage discount; the percentage
            // applies to the amount after tax, so 550 at 10% gives 55 off.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }

            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            // The total is price plus tax minus discount, for example 500 + 50 - 55 = 495.
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * On a unit change, loads the product's size for the chosen unit; with no matching product row
     * the size is fixed at "1" and made read-only, so the unit counts as a single piece.
     */
    private void loadProductSize(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {

        // The unit id is looked up by the category name shown in the combo box, so it relies on
        // names in tbl_uom being unique.
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));

        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + finalProductId1);
            if (rs1.next()) {
                txtSize.setEditable(true);
                txtSize.setText(rs1.getString("size"));
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void updatePriceOnSizeChange(ReturnValue retVal, TextField txtSize, int finalProductId1, SQL sql, TextField txtBatchNo, Label lblAvailable, Formatter formatter, TextField txtQuantity, TextField txtBonusQty, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice, int finalProductId2, int finalProductId3, Label lblAvgPurchasePrice, ObservableValue observable, String oldValue, String newValue) {
        // Size scales stock and prices: below 1 is reset to "1", which fires this listener again,
        // exactly 1 uses per-unit values, above 1 divides stock and multiplies every price by the
        // size.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {
            try (Connection con = dbCon.getConnection()) {
                // Available stock is the sum of all stock movements for this product and batch.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1
                        + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                }
                // Once the available figure is refreshed, the quantity is cut back so that
                // quantity plus bonus fits, in the same way as the quantity listener.
                if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
                    txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs1.next()) {

                    lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                    // The price column depends on the invoice type: retail uses sales_price,
                    // "comment" uses the comment price, and any other type uses the wholesale
                    // price.
                    if (((String) cboInvoiceType.getSelectionModel().getSelectedItem())
                            .equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());

                } else {
                    // When the batch has no price list row, prices come from the newest incoming
                    // stock entry of the product (opening stock, purchase or stock in), newest by
                    // date and then id.
                    ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs5.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp")).toPlainString());
                    }
                }

                // This query runs on its own connection, and its failure is logged without undoing
                // the fields already filled above.
                try (Connection con1 = dbCon.getConnection()) {
                    // Average purchase price: total balance divided by total quantity when both
                    // are positive, the balance alone when only it is positive, otherwise the
                    // latest positive pur_price of the batch.
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                            + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE "
                            + "product_id = '" + finalProductId2 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + finalProductId3 + "' AND batch_no = " + sql.getPString(txtBatchNo));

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

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1
                        + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs.next()) {
                    // Stock is held in single units, so it is shown in packs of the current size:
                    // 120 units at size 12 gives 10 available.
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }
                if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
                    txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs1.next()) {
                    // Per-unit prices are multiplied by the size, so a unit price of 5 at size 12
                    // becomes 60 per pack; the comment, MRP and average purchase price below are
                    // scaled in the same way.
                    lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    if (((String) cboInvoiceType.getSelectionModel().getSelectedItem())
                            .equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());

                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                            + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE "
                            + "product_id = '" + finalProductId2 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + finalProductId3 + "' AND batch_no = " + sql.getPString(txtBatchNo));

                    if (rs5.next()) {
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
