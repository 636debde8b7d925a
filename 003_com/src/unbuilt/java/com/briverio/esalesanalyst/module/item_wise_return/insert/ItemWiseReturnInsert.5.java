/*
 * Fills the batch-dependent fields of one return row when a batch number is entered for a product.
 * calcBatchWiseProduct rejects a batch that is already in the row set (via productWithBatchExists)
 * or that has no tbl_stock row (via productWithBatchExistsInDb). Otherwise it looks up available
 * quantity, price, comment and weighted average purchase price. The shared fields supply language
 * choice, translated text, alert dialogs and database access. Each query opens its own connection
 * from dbCon.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;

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

public class ItemWiseReturnInsert
{
    /**
     * Its selected item is compared with the translated "retail" text to choose between the sales
     * price and the wholesale price.
     */
    public JFXComboBox cboInvoiceType;
    /**
     * The model is read only for its language name, which picks English or Urdu alerts.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /**
     * Returns true when at least one tbl_stock row matches both the product id and the batch.
     * Returns false when no row matches, and also when the query throws, since the exception is
     * only logged.
     */
    private boolean productWithBatchExistsInDb(int productId, String txtBatchNo)
    {
        boolean exists = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = ?"))
        {
            ps.setString(1, txtBatchNo);
            ResultSet res = ps.executeQuery();
            // The loop only marks presence; how many rows match makes no difference to the result.
            while (res.next())
            {
                exists = true;
            }
        } catch (SQLException ex)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return exists;
    }
    
     /**
      * Checks run in order: duplicate in the row set, then existence in stock, then the lookups.
      * Either rejection clears the batch, available, quantity, price, purchase price, total and
      * comment fields.
      */
     private void calcBatchWiseProduct(int productId, Label product_name, TextField batch_no, Label available, TextField quantity,
            TextField price, TextField slt, Label total, Label avg_pur_price, Label comment)
    {
        Formatter formatter = new Formatter();
        String item = product_name.getText();
        String batchNo = batch_no.getText();
        // The duplicate check is given the product name text and the batch field, not the product
        // id.
        if (productWithBatchExists(item, batch_no))
        {
            if ("English".equals(model.getLanguageName()))
            {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else
            {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }
            // Clearing the dependent fields leaves no values from an earlier valid batch next to
            // the rejected one.
            batch_no.clear();
            available.setText("");
            quantity.clear();
            price.clear();
            avg_pur_price.setText("");
            total.setText("");
            comment.setText("");
        } else if (!productWithBatchExistsInDb(productId, batchNo))
        {
            if ("English".equals(model.getLanguageName()))
            {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else
            {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }
            batch_no.clear();
            available.setText("");
            quantity.clear();
            price.clear();
            avg_pur_price.setText("");
            total.setText("");
            comment.setText("");
        } else
        {
            // SUM yields one row, so available is the total of all stock quantities for this
            // batch; rows 10 and 5 give 15. Rows with a blank batch number are never counted.
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = ?"))
            {
                
                ps.setString(1, batch_no.getText());
                ResultSet result = ps.executeQuery();
                while (result.next())
                {
                    available.setText((formatter.getQtyVal(result.getDouble("qty"))).toPlainString());
                    // The price lookup sits inside the result loop, so it runs once for the single
                    // aggregate row.
                    try (java.sql.Connection con1 = dbCon.getConnection();
                            PreparedStatement ps1 = con1.prepareStatement("SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list AS p WHERE p_id = '" + productId + "' AND batch_no = ?"))
                    {
                        ps1.setString(1, batch_no.getText());
                        ResultSet results = ps1.executeQuery();
                        // Only the first price-list row for this product and batch is read.
                        if (results.next())
                        {
                            comment.setText(results.getString("comment"));
                            // Compares text. The retail price is used only when the selected item
                            // equals the text that trans returns; otherwise the wholesale price is
                            // used.
                            if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem()))
                            {
                                price.setText((formatter.getAmtVal(results.getDouble("sales_price"))).toPlainString());
                            } else
                            {
                                price.setText((formatter.getAmtVal(results.getDouble("whole_sale_price"))).toPlainString());
                            }
                        } else
                        {
                            // no price for this batch: use the sales price of the latest stock entry
                            try (java.sql.Connection con2 = dbCon.getConnection())
                            {
                                // This takes the most recent stock row of type Opening Stock,
                                // Purchase or Stock In, by Date then ID descending. The price-list
                                // join matches on product only, not batch. If no stock row exists,
                                // the price field keeps its current text.
                                ResultSet logRes = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                                        + "WHERE product_id = '" + productId + "'"
                                        + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                while (logRes.next())
                                {
                                    price.setText((formatter.getAmtVal(logRes.getDouble("sales_price"))).toPlainString());
                                }
                            } catch (SQLException ex)
                            {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex)
                    {
                        // Only logged, so a failed price lookup does not stop the purchase price
                        // query below.
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // This is a quantity-weighted average over rows whose type is not an invoice,
                    // return or stock-out. For 10 units at 100 and 30 at 120 it gives (1000 +
                    // 3600) / 40 = 115. A total quantity of zero or less yields 0 instead of a
                    // division by zero.
                    try (java.sql.Connection con3 = dbCon.getConnection();
                            PreparedStatement ps3 = con3.prepareStatement("SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price "
                                + "FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return') AND batch_no = ?"))
                    {
                        ps3.setString(1, batch_no.getText());
                        ResultSet results2 = ps3.executeQuery();
                        while (results2.next())
                        {
                            avg_pur_price.setText((formatter.getAmtVal(results2.getDouble("pur_price"))).toPlainString());
                        }
                    } catch (SQLException ex)
                    {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex)
            {
                // A failure of the quantity query skips all three lookups, leaving the fields as
                // they were.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
