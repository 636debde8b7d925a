package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

public class PurchaseInsert {

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private JFXTextField txtBarcode;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TextField txtTotalAmount;

    // Holds the batch number popup across calls of the showing listener.
    static class Ref {
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    private void onPurchaseBatchShowing(
            final Ref ref,
            final SQL sql,
            final TextField txtBatchNo,
            final ArrayList list,
            final int productId,
            final TextField txtRetail,
            final Formatter formatter,
            final ReturnValue rv,
            final TextField txtPacking,
            final TextField txtWholeSale,
            final TextField txtComment,
            final JFXDatePicker dpkExpiryDate,
            @SuppressWarnings("unused") final ObservableValue<? extends Boolean> observable,
            @SuppressWarnings("unused") final Boolean oldValue,
            final Boolean showing) {
        // A popup is built only on a showing event when none is held. Every other call, whether
        // hiding or showing while one is already held, drops the reference, so the next showing
        // builds a fresh popup and re-registers the lookup.
        if (showing && null == ref.batchNoAutoList) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatchNo, list, ref.batchNoAutoList, () -> {
                try (Connection con = dbCon.getConnection()) {
                    // This takes the most recent inbound stock row (opening stock, purchase or
                    // stock in) for this product and batch. Newest date wins, and then the highest
                    // id. The price columns come from the price list through a left join, so they
                    // can be null when the batch has no price row.
                    PreparedStatement psBatch = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no "
                            + "AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE "
                            + "IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    psBatch.setString(1, txtBatchNo.getText());
                    ResultSet rsBatch = psBatch.executeQuery();
                    if (rsBatch.next()) {
                        // The stored prices are per unit and are scaled by the packing field. For
                        // example, a sales price of 12.5 with a packing of 6 gives 75 in the
                        // retail field.
                        txtRetail.setText(formatter.getAmtVal(rsBatch.getDouble("sales_price") * rv.getValueDouble(txtPacking)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rsBatch.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rsBatch.getDouble("comment") * rv.getValueDouble(txtPacking)).toPlainString());
                        // A null expiry leaves the picker empty. Otherwise the text form is parsed
                        // by LocalDate.parse, which needs the yyyy-MM-dd layout.
                        dpkExpiryDate.setValue(rsBatch.getDate("expiry_date") == null ? null : LocalDate.parse(rsBatch.getString("expiry_date")));
                    } else {
                        // When no stock row matches, only the three price fields are cleared. The
                        // expiry picker keeps whatever it showed before.
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void onPurchaseRowDeleted(final ReturnValue rv, final Formatter formatter, final MouseEvent event) {
        // A row must be selected here. With no selection the index is -1 and the removal throws.
        final int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0;
        // The total is rebuilt from every remaining row rather than adjusted by the removed
        // amount. For example, rows of 100.5 and 200 give 300.5 before formatting without
        // decimals.
        int count = tblPurchase.getItems().size();
        for (int i = 0; i < count; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            totalAmountForDelete = totalAmountForDelete + rv.getValueDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        // An empty table leaves the total field blank rather than showing zero.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    private void onPurchaseTotalsChanged(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The total must be computed first, because the margin reads the total label that
        // calcTotal writes.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    private void onPurchasePackingChanged(
            final ReturnValue rv,
            final TextField txtPacking,
            final int productId,
            final SQL sql,
            final TextField txtBatchNo,
            final TextField txtPurPrice,
            final Formatter formatter,
            final TextField txtRetail,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtRecQty,
            final Label lblTotal,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // A packing below 1 is reset to "1". That change fires this listener again, which then
        // takes the lookup branch with a packing of 1.
        if (rv.getValueDouble(txtPacking) >= 1) {
            try (Connection con = dbCon.getConnection()) {
                // The batch's own price list entry is preferred. Only when it is missing does the
                // code fall back to stock history.
                PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, comment, sales_price, whole_sale_price FROM tbl_price_list WHERE p_id = '" + productId + "' AND batch_no = ?");
                psPrice.setString(1, txtBatchNo.getText());
                ResultSet rsPrice = psPrice.executeQuery();
                if (rsPrice.next()) {
                    txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                } else {
                    // The fallback reads the latest inbound purchase price for the product across
                    // all batches. It sets only the purchase price, so retail, wholesale and
                    // comment keep their earlier values.
                    ResultSet rsStock = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY date DESC, id DESC LIMIT 1");
                    if (rsStock.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    }
                }
                // The margin is computed after the current event finishes on the FX thread, so it
                // sees the field values set above.
                Platform.runLater(() -> {
                    calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
                });
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            txtPacking.setText("1");
        }
    }

    private void onPurchaseTotalsRecalculated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The total comes first because the margin depends on the updated total label.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    private void onPurchaseTotalsUpdated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The total comes first because the margin depends on the updated total label.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    private void onOrderBatchShowing(
            final Ref ref,
            final SQL sql,
            final TextField txtBatch,
            final ArrayList list,
            final Label lblProduct,
            final int productId,
            final TextField txtRetail,
            final Formatter formatter,
            final ReturnValue rv,
            final TextField txtSize,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtPurPrice,
            final JFXDatePicker dpkExpiryDate,
            @SuppressWarnings("unused") final ObservableValue<? extends Boolean> observable,
            @SuppressWarnings("unused") final Boolean oldValue,
            final Boolean showing) {
        // A popup is built only on a showing event when none is held. Any other call clears the
        // reference, so a later showing re-creates it.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, () -> {
                // An empty batch number triggers no lookup and no duplicate check.
                if (!txtBatch.getText().isEmpty()) {
                    final String product = lblProduct.getText();
                    // The same product and batch pair may appear only once in the table. A repeat
                    // shows an error in the current interface language and empties the batch
                    // field.
                    if (productWithBatchExists(product, txtBatch)) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
                        }
                        // Clearing the field means a rejected batch is never priced.
                        txtBatch.clear();
                    } else {
                        // The price list entry fills all four price fields, each scaled by the
                        // size. For example, a purchase price of 8 with a size of 12 gives 96.
                        try (Connection con = dbCon.getConnection()) {
                            PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, comment, sales_price, whole_sale_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                            psPrice.setString(1, txtBatch.getText());
                            ResultSet rsPrice = psPrice.executeQuery();
                            if (rsPrice.next()) {
                                txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                            } else {
                                // The stock fallback runs on its own connection, and its failure
                                // is logged without affecting the outer lookup.
                                try (Connection conStock = dbCon.getConnection()) {
                                    ResultSet rsStock = dbCon.csExecuteQuery(conStock, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                    if (rsStock.next()) {
                                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // This second lookup runs after the first one succeeds or fails. When a
                        // stock row exists it overwrites retail, wholesale and comment with the
                        // joined values and sets the expiry. When none exists it clears those
                        // three fields, including values the price list lookup had just filled.
                        try (Connection con = dbCon.getConnection()) {
                            PreparedStatement psBatch = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                                    + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no "
                                    + "AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                                    + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE "
                                    + "IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            psBatch.setString(1, txtBatch.getText());
                            ResultSet rsBatch = psBatch.executeQuery();
                            if (rsBatch.next()) {
                                txtRetail.setText(formatter.getAmtVal(rsBatch.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rsBatch.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rsBatch.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                // A null expiry clears the picker. Otherwise the yyyy-MM-dd text
                                // is parsed.
                                dpkExpiryDate.setValue(rsBatch.getDate("expiry_date") == null ? null : LocalDate.parse(rsBatch.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }, () -> {
                // This second callback drops the table selection and returns focus to the barcode
                // field for the next entry.
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void onUomSelected(
            final SQL sql,
            final ComboBox cbxUom,
            final int productId,
            final TextField txtSize,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The unit id is looked up by the selected category name, which is passed through
        // getPString before it joins the condition.
        final int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSize = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            // Only when the product is stored with the chosen unit is its stored size used and
            // left editable. Any other unit fixes the size at 1 and locks the field.
            if (rsSize.next()) {
                txtSize.setText(rsSize.getString("size"));
                txtSize.setEditable(true);
            } else {
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onOrderTotalsChanged(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The total comes first because the margin reads the total label.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    private void onOrderTotalsRecalculated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The total comes first because the margin reads the total label.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    private void onOrderSizeChanged(
            final ReturnValue rv,
            final TextField txtSize,
            final int productId,
            final SQL sql,
            final TextField txtBatch,
            final TextField txtRetail,
            final Formatter formatter,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtPurPrice,
            final TextField txtRecQty,
            final Label lblTotal,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // A size below 1 is reset to "1", which fires this listener again and then runs the lookup
        // with a size of 1.
        if (rv.getValueDouble(txtSize) >= 1) {
            try (Connection con = dbCon.getConnection()) {
                // The price list entry for the batch is preferred, and all four prices are scaled
                // by the size.
                PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, sales_price, whole_sale_price, comment FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                psPrice.setString(1, txtBatch.getText());
                ResultSet rsPrice = psPrice.executeQuery();
                if (rsPrice.next()) {
                    txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // The fallback sets only the purchase price, from the newest inbound stock row
                    // for the product in any batch.
                    ResultSet rsStock = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rsStock.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Here the margin runs immediately, not deferred. It also runs when the lookup failed
            // and was only logged.
            calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
        } else {
            txtSize.setText("1");
        }
    }

    private void onOrderRowDeleted(final ReturnValue rv, final Formatter formatter, final MouseEvent event) {
        // A row must be selected here. With no selection the index is -1 and the removal throws.
        final int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount = 0.0;
        // This is the table's own item list, after the removal.
        final ObservableList<PurchaseInsertModel> selItems = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel item : selItems) {
            totalAmount += rv.getValueDouble(item.getAmount().getText());
            // The field is rewritten on each pass, so it ends with the full sum. If no rows
            // remain, the loop never runs and the blanking below applies.
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }
        // An empty table leaves the total blank instead of zero.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }
}
