/*
 * Looks up stock, selling price and average purchase cost for one product batch on an invoice
 * line, and writes them into the line's labels and text fields. calcBatchWiseProduct first runs
 * two guards, against the batch already entered and against the database. It then sums the batch's
 * stock and, only when that sum is positive, runs three further queries (price list, fallback
 * price, weighted purchase price). Each of these opens its own connection. Each query's
 * SQLException is logged and swallowed, so one failed lookup does not stop the next.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.Label;

public class InvoiceInsert {

    /**
     * The selected invoice type decides whether the retail or the wholesale price fills txtPrice.
     */
    public JFXComboBox cboInvoiceType;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * productId is put straight into the SQL text, while the batch number is always bound as a
     * parameter.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, TextField txtBatchNo, Label lblAvailable,
                                      TextField txtQuantity, TextField txtPrice,
                                      TextField txtTax, Label lblTotal, Label lblPurPrice, Label lblComment) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();

        // A true result here rejects the batch with the message "Same Batch No cannot be added
        // again"; nothing is queried in that case.
        if (productWithBatchExists(item, txtBatchNo)) {

            // Only the exact language name "English" gets the translated title; every other
            // language gets the fixed message through showErrorAlertUrdu with an empty title.
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("",
                        "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }
            // Each rejection path resets the same seven controls, so the line cannot keep a stale
            // batch, price or total.
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtPrice.clear();
            lblPurPrice.setText("");
            lblTotal.setText("");
            lblComment.setText("");
        } else {
            // This check runs after the duplicate check, so a repeated batch is reported as a
            // repeat even if it is also absent from the database.
            if (!productWithBatchExistsInDb(productId, batch)) {

                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
                } else {
                    alerts.showErrorAlertUrdu("",
                            "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
                }
                txtBatchNo.clear();
                lblAvailable.setText("");
                txtQuantity.clear();
                txtPrice.clear();
                lblPurPrice.setText("");
                lblTotal.setText("");
                lblComment.setText("");

            } else {

                // The stock sum counts only rows with a non-empty batch_no. This is why a blank
                // batch entry never matches stock here.
                try (java.sql.Connection con = dbCon.getConnection();
                     PreparedStatement stockStmt = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s "
                            + "WHERE product_id = '" + productId + "' AND batch_no != ''"
                            + " AND batch_no = ?")) {
                    stockStmt.setString(1, batch);
                    ResultSet resultSet = stockStmt.executeQuery();
                    // SUM returns one row. If no stock rows match, SQL NULL reads as 0 through
                    // getDouble, so the zero-quantity branch runs.
                    while (resultSet.next()) {
                        if (resultSet.getDouble("qty") > 0) {
                            // Available quantity is shown only when the sum is positive, for
                            // example 12 from purchases of 20 and sales of -8.
                            lblAvailable.setText(formatter.getQtyVal(resultSet.getDouble("qty")).toPlainString());

                            try (java.sql.Connection priceCon = dbCon.getConnection();
                                 PreparedStatement priceStmt = priceCon.prepareStatement("SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment "
                                        + "FROM tbl_price_list AS p WHERE p_id = '" + productId + "' "
                                        + "AND batch_no = ?")) {
                                priceStmt.setString(1, batch);
                                ResultSet priceResultSet = priceStmt.executeQuery();
                                // A price-list row for this product and batch supplies the comment
                                // and the selling price.
                                if (priceResultSet.next()) {
                                    lblComment.setText(priceResultSet.getString("comment"));

                                    // The comparison with the translated "retail" text chooses
                                    // between sales_price and whole_sale_price.
                                    if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
                                        txtPrice.setText(formatter.getAmtVal(priceResultSet.getDouble("sales_price")).toPlainString());
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(priceResultSet.getDouble("whole_sale_price")).toPlainString());
                                    }

                                } else {
                                    // no price for this batch: fall back to the product's latest sales price
                                    try (java.sql.Connection lastPriceCon = dbCon.getConnection()) {
                                        // The fallback is not limited to the batch. It takes the
                                        // sales_price of the newest incoming stock row by Date,
                                        // then ID. Because of the LEFT JOIN, a missing price reads
                                        // as 0.
                                        ResultSet lastPriceResultSet = dbCon.csExecuteQuery(lastPriceCon, "SELECT pl.sales_price FROM tbl_stock "
                                                + "as s"
                                                + " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                                                + "WHERE product_id = '" + productId + "'"
                                                + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In')"
                                                + " ORDER BY Date DESC , ID DESC LIMIT 1");
                                        // If no incoming stock row exists, txtPrice keeps whatever
                                        // text it already had.
                                        if (lastPriceResultSet.next()) {
                                            txtPrice.setText(formatter.getAmtVal(lastPriceResultSet.getDouble("sales_price")).toPlainString());
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }

                                }
                            } catch (SQLException ex) {
                                // A failed price lookup is only logged, and the purchase-price
                                // query below still runs.
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            try (java.sql.Connection purPriceCon = dbCon.getConnection();
                                 PreparedStatement purPriceStmt = purPriceCon.prepareStatement("SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price "
                                        + "FROM tbl_stock AS s WHERE s.product_id = " + productId + " "
                                        + "And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return') "
                                        + "AND batch_no = ?")) {
                                purPriceStmt.setString(1, batch);
                                ResultSet purPriceResultSet = purPriceStmt.executeQuery();

                                if (purPriceResultSet.next()) {
                                    // When the query fails, lblPurPrice keeps its previous text.
                                    lblPurPrice.setText(formatter.getAmtVal(purPriceResultSet.getDouble("pur_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                        } else {

                            // A zero or negative batch total clears the line, the same way the two
                            // guards above do, using the translated message.
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtPrice.clear();
                            lblPurPrice.setText("");
                            lblTotal.setText("");
                            lblComment.setText("");
                        }
                    }

                } catch (SQLException ex) {
                    // This catches failures of the stock query only. The inner lookups handle
                    // their own failures.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
