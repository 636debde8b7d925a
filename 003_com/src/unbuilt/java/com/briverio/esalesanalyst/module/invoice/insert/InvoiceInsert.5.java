/*
 * Fills an invoice line's batch-dependent fields once a batch number is entered for a product. The
 * batch is refused if productWithBatchExists reports it for the item name, or if tbl_stock has no
 * row for the product and batch; either way the line's batch, quantity, price, available,
 * average-price, total and comment fields are blanked. Otherwise the batch's stock sum sets the
 * available quantity, tbl_price_list supplies the comment and a retail or wholesale price, and a
 * weighted average of incoming purchase prices fills the average label. Every query opens its own
 * connection from dbCon, and SQL errors are only logged.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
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

public class InvoiceInsert {
    /**
     * model supplies the current language name, hTrans translates keys, alerts shows dialogs and
     * dbCon hands out connections; the batch lookup uses all four.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    //----------------Combo Box's--------------------//
    public JFXComboBox cboInvoiceType;

    /**
     * Returns true as soon as any tbl_stock row matches the product id and batch exactly; a query
     * failure is logged and returns false, so the caller then treats the batch as missing.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        boolean exists = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock as s WHERE product_id = ? AND batch_no = ?")) {
            ps.setInt(1, productId);
            ps.setString(2, batch);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                exists = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return exists;
    }

    /**
     * productId and the label text should name the same product, because the duplicate check uses
     * the item label text while every database query uses the id.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, TextField txtBatchNo, Label lblAvailable, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Label lblAvgPurchasePrice, Label lblComment) {
        Formatter formatter = new Formatter();
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();
        // A batch already reported for this item is refused before any database work.
        if (productWithBatchExists(item, txtBatchNo)) {
            // Only the exact language name English gets the translated title and English text; any
            // other value shows the Urdu message.
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "ایک ہی بیچ نمبر دوبارہ شامل نہیں کر سکتے ہیں۔");
            }
            // Clearing the batch and its derived fields leaves the line ready for a fresh batch
            // entry; the same reset repeats in each failure branch.
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
            lblComment.setText("");
        } else if (!productWithBatchExistsInDb(productId, batch)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "اس پروڈکٹ کے ساتھ بیچ موجود نہیں ہے۔");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
            lblComment.setText("");
        } else {
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = ? AND batch_no != '' AND batch_no = ?")) {
                //calculate available qty of the batch
                ps.setInt(1, productId);
                ps.setString(2, txtBatchNo.getText());
                ResultSet rs = ps.executeQuery();
                // SUM without GROUP BY yields exactly one row; when no row matches, SUM is NULL
                // and getDouble returns 0, so the zero-quantity branch runs.
                while ((rs.next())) {
                    if (rs.getDouble("qty") > 0) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                        //get sales or whole sale price with comment
                        try (java.sql.Connection con1 = dbCon.getConnection();
                                PreparedStatement ps3 = con1.prepareStatement("SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list AS p WHERE p_id = ? AND batch_no = ?")) {
                            ps3.setInt(1, productId);
                            ps3.setString(2, txtBatchNo.getText());
                            ResultSet rs3 = ps3.executeQuery();
                            if (rs3.next()) {
                                lblComment.setText(rs3.getString("comment"));
                                // Only a selection equal to the translated retail label picks
                                // sales_price; any other selection, including none, uses
                                // whole_sale_price.
                                if (java.util.Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs3.getDouble("sales_price")).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rs3.getDouble("whole_sale_price")).toPlainString());
                                }
                            } else {
                                //get last sales price of the product
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    // With no price-list row for the batch, the price falls back
                                    // to the sales price joined to the product's latest incoming
                                    // stock row, ordered by date then ID; the join ignores the
                                    // batch, a null price reads as 0, and no row leaves the price
                                    // field unchanged.
                                    ResultSet rs1 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs1.next()) {
                                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //calculate product avg purchase price
                        try (java.sql.Connection con1 = dbCon.getConnection();
                                PreparedStatement ps2 = con1.prepareStatement("SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = ? And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return') AND batch_no = ?")) {
                            ps2.setInt(1, productId);
                            ps2.setString(2, txtBatchNo.getText());
                            ResultSet rs2 = ps2.executeQuery();
                            if (rs2.next()) {
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("pur_price")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Zero or negative stock shows translated text in either language, unlike
                        // the two checks above, then resets the line the same way.
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                        txtBatchNo.clear();
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblAvgPurchasePrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
