package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;

public class ItemWiseReturnInsert {

    public JFXComboBox<String> cboInvoiceType;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    public int editInvoiceId;
    /*auto completes*/
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList;
    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void discountChanged(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice,
                                 String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter,
                                 ObservableValue observable, String oldValue, String newValue
    ) {
        // Percentages above 100 are rejected and the field is cleared, so the total is not
        // recomputed on that change.
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else {
            // An empty percentage re-enables the amount-discount field, so the two discount kinds
            // cannot both be entered. The total then carries no discount.
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInRs.setDisable(false);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    // For "3rd Schedule Goods" the tax is taken out of the MRP rather than added
                    // to the price: per unit it is MRP minus MRP/(1 + tax/100). With quantity 2,
                    // MRP 118 and tax 18 that is 2 × (118 − 100) = 36. The row price is not used
                    // in this branch.
                    result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    // Other sale types add tax on the line price, e.g. quantity 2 × price 50 =
                    // 100, at 10% tax gives 10.
                    result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
                }
                double afterTax = totalPrice + result;
                lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
            } else {
                // Once a percentage is typed, the amount-discount field is locked and the
                // percentage applies to the taxed total.
                txtDiscountInRs.setDisable(true);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
                }
                double afterTax = totalPrice + result;
                // The discount is taken from the amount after tax: afterTax 110 at 10% gives 11,
                // so the row total is 99.
                double afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
                lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
            }
        }
    }

    private void taxChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType,
                            Label lblMrpPrice, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,
                            Formatter formatter, Label lblTotal, ObservableValue observable, String oldValue, String newValue
    ) {
        // Tax above 100 percent is refused and cleared before any total is touched.
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
            }
            double afterTax = totalPrice + result;
            double afterDiscount;
            // An amount discount, when present, overrides the percentage. The percentage is used
            // only while the amount field is empty.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            // The computed tax amount is written back so the tax-amount field always matches the
            // current quantity, price and rate.
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * This uses the same formula as taxChanged, without the tax range check, so a total can be
     * refreshed from any row field change.
     */
    private static void updateRowTotalOne(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType,
                                          Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount,
                                          TextField txtTaxInRs, Formatter formatter, Label lblTotal, ObservableValue observable,
                                          String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This has the same calculation as updateRowTotalOne. Keep the three variants identical when
     * changing the formula.
     */
    private static void updateRowTotalTwo(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
                                          String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs,
                                          TextField txtDiscount, TextField txtTaxInRs, Formatter formatter, Label lblTotal,
                                          ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This has the same calculation as updateRowTotalOne and updateRowTotalTwo.
     */
    private static void updateRowTotalThree(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
                                            String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs,
                                            TextField txtDiscount, TextField txtTaxInRs, Formatter formatter, Label lblTotal,
                                            ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private void updateInvoiceTotals(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        // The invoice total is summed over every row in the table, not only the selected ones. An
        // empty table leaves both fields unchanged.
        double totalAmount = 0;
        ObservableList<ItemWiseReturnModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model : selectedItems) {
            totalAmount += retVal.getValueDouble(model.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            // Charges are added on top of the row sum, and both values are shown without decimals.
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    private void fillSizeFromUom(SQL sql, ComboBox cbxUom, int productId, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
        /*set size*/
        try (Connection con = dbCon.getConnection()) {
            // The selected unit is resolved to its id. An unknown name yields 0, which matches no
            // product.
            int uomId = uomIdByName(con, (String) cbxUom.getSelectionModel().getSelectedItem());
            ResultSet productRs = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            // A product defined with this unit may be repacked, so the size stays editable.
            // Otherwise the size is fixed at 1.
            if (productRs.next()) {
                txtSize.setEditable(true);
                // While editing an existing return, a packing greater than 1 saved for this
                // product takes precedence over the product's default size.
                ResultSet returnRs = dbCon.csExecuteQuery(con, "SELECT packing FROM tbl_item_wise_return_detail WHERE return_id = " + editInvoiceId + " and product_id = " + productId + " and packing > 1");
                if (returnRs.next()) {
                    txtSize.setText(returnRs.getString("packing"));
                } else {
                    txtSize.setText(productRs.getString("size"));
                }
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private int uomIdByName(Connection con, String categoryName) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_uom WHERE category_name = ?")) {
            ps.setString(1, categoryName);
            try (ResultSet rs = ps.executeQuery()) {
                // 0 stands for "no such unit" so callers need no null check.
                return rs.next() ? rs.getInt("id") : 0;
            }
        }
    }

    /**
     * The query must take the product id as its first parameter and the batch number as its
     * second.
     */
    private ResultSet queryByProductAndBatch(Connection con, String query, int productId, TextField txtBatchNo) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, productId);
        ps.setString(2, txtBatchNo.getText());
        return ps.executeQuery();
    }

    private void fillRowPricesFromStock(ReturnValue retVal, TextField txtSize, int productId, SQL sql, TextField txtBatchNo, Label lblAvailable,
                                        Formatter formatter, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice,
                                        ObservableValue observable, String oldValue, String newValue
    ) {
        // A size below 1 is forced back to 1, so the divisions and multiplications below never use
        // a size of zero or less.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else {
            // At size 1 the stock and prices are shown per single unit as stored.
            if (retVal.getValueDouble(txtSize) == 1.00) {
                try (Connection con = dbCon.getConnection()) {
                    // get stock
                    ResultSet stockRs = queryByProductAndBatch(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = ? and batch_no = ?", productId, txtBatchNo);
                    // SUM over no rows still returns one row, so this branch runs even for an
                    // unknown batch.
                    if (stockRs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                    }

                    // get price list
                    ResultSet priceRs = queryByProductAndBatch(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = ? AND batch_no = ?", productId, txtBatchNo);
                    if (priceRs.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price")).toPlainString());
                        // The price column follows the invoice type: retail uses sales_price, the
                        // "comment" type uses the comment column, and anything else uses
                        // whole_sale_price.
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price")).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price")).toPlainString());
                        }
                        // The comment and MRP labels are filled regardless of invoice type, since
                        // other row totals read the MRP from here.
                        lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")).toPlainString());
                    } else {

                        // With no price list entry for this batch, prices come from the newest
                        // incoming stock record of the product, taken by date and then id.
                        ResultSet priceListRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s " +
                                "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' " +
                                "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                                "ORDER BY date DESC, id DESC LIMIT 1");
                        if (priceListRs.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(priceListRs.getDouble("purchase_price")).toPlainString());
                            // Objects.equals keeps this check from failing when no invoice type is
                            // selected. The next comparison still calls equals on the selection.
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("sales_price")).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("comment")).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("whole_sale_price")).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(priceListRs.getDouble("comment")).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(priceListRs.getDouble("mrp")).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try (Connection con = dbCon.getConnection()) {
                    // get stock
                    ResultSet stockRs = queryByProductAndBatch(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = ? and batch_no = ?", productId, txtBatchNo);
                    if (stockRs.next()) {
                        // Available stock is shown in packs: 120 units at size 12 shows 10.
                        lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }

                    // get price list
                    ResultSet priceRs = queryByProductAndBatch(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = ? AND batch_no = ?", productId, txtBatchNo);
                    if (priceRs.next()) {
                        // Prices are scaled to the pack size: a purchase price of 20 at size 12
                        // shows 240.
                        lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {

                        // This is the same fallback as the size-1 path, with every price scaled by
                        // the pack size.
                        ResultSet priceListRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock AS s " +
                                "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' " +
                                "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                                "ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (priceListRs.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(priceListRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(priceListRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(priceListRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Dropping the popup when it hides lets the next lookup build a fresh list rather than reuse
     * stale entries.
     */
    private void clearCustomerAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    private void clearDescriptionAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    private void clearSalesManAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    private void clearBarcodeAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            barcodeAutoList = null;
        }
    }

    private void clearBankAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * This always reports false, whatever table is passed.
     */
    private static Boolean isNotSelectable(TableView param) {
        return false;
    }

    /*shared references to passing functions*/
    static class Ref {
        /*auto completes*/
        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }
}
