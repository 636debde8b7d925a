/*
 * Validates a purchase entry form and records the purchase in the database: supplier ledger, bank
 * statement, product stock quantities, price list entries and stock rows, using values read
 * directly from the form's controls and table rows. Each table row is a PurchaseInsertModel whose
 * getters return per-row input controls rather than plain values. Validation builds one numbered
 * error message and threads a running item counter from the form-level checks through the
 * row-level check. Every database method catches and logs SQLException itself, so a failed step
 * never reaches the caller as an exception. Separately, a list of order numbers that still have
 * products not fully received is rebuilt on demand.
 */
package com.briverio.esalesanalyst.module.purchase;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class PurchaseInsert {

    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private TableView<PurchaseInsertModel> tblPurchase;
    /**
     * These columns' header texts serve as the field names in the row-level validation message.
     */
    private TableColumn clmBatchNo, clmPurchasePrice, clmReceivePiece;
    /**
     * Percentage discount subtracted from each row's purchase price before it is stored in the
     * price list and stock tables.
     */
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtPaidAmount, txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtBankName, txtSlipNo;

    /**
     * Filled by checkOrderStatus with order numbers that still have an outstanding quantity, and
     * cleared at the start of each call.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    /**
     * Passed to every SQL helper created here; hTrans translates message keys and also supplies
     * the texts that payment-method selections are compared against.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Returns true once the supplier query yields any row for the exact name typed in txtSupplier;
     * returns false when no row matches or when the query fails, in which case the error is
     * logged.
     */
    private boolean isSupplierExit() {
        try ( java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_supplier where name = ?");
            ps.setString(1, txtSupplier.getText());
            ResultSet rs = ps.executeQuery();
            // The loop returns on its first row, so it behaves as a single existence test.
            while (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns true when the form can be saved; otherwise shows one error alert listing each
     * missing field and returns false. The outer condition is only a quick test, and the inner
     * checks rebuild the exact list.
     */
    private boolean isNotFieldsEmpty() {

        // The row check is called here with 0 only to see whether any row message exists; its
        // count is discarded and it is called again below with the real counter.
        if (dpkDate.getValue() == null || txtSupplier.getText().isEmpty()
                || tblPurchase.getItems().isEmpty() || txtPaidAmount.getText().isEmpty()
                || cboPaymentMethod.getSelectionModel().getSelectedItem() == null || txtBankName.getText().isEmpty()
                || !isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            String message = "";
            // Running item number shared by all checks, so with a missing date, a row missing
            // price and quantity, and an empty paid amount, the lines are numbered 1 to 4 in that
            // order.
            int num = 0;

            if (dpkDate.getValue() == null) {
                num++;
                message += (num) + ". " + dpkDate.getPromptText() + "\n";
            }

            if (txtSupplier.getText().isEmpty()) {
                num++;
                message += (num) + ". " + txtSupplier.getPromptText() + "\n";
            }

            if (tblPurchase.getItems().isEmpty()) {
                num++;
                message += (num) + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // Hands the counter to the row check so its items continue the numbering; the
                // returned key replaces num for the checks that follow.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }

            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message += (num) + ". " + txtPaidAmount.getPromptText() + "\n";
            }

            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += (num) + ". " + cboPaymentMethod.getPromptText() + "\n";
            }

            // The bank name is only required when the selected payment method equals the
            // translated "bank" text.
            if (hTrans.trans("bank").equals(cboPaymentMethod.getSelectionModel().getSelectedItem()) && txtBankName.getText().isEmpty()) {
                num++;
                message += (num) + ". " + txtBankName.getPromptText() + "\n";
            }

            // The outer condition also fires on an empty bank name for a non-bank method, but no
            // inner check reports that case, so the message stays empty and the form counts as
            // valid.
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks and colons are stripped because the prompt texts used as item labels may
            // carry them.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll("\\:", ""));
            return false;
        }

        return true;
    }

    /**
     * Checks rows in table order and reports only the first incomplete row: a row whose batch
     * field is enabled needs batch number, purchase price and received quantity, while a row with
     * a disabled batch field needs only price and quantity. Returns the advanced counter with the
     * added lines; an empty message means every row is complete.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        // This chain yields the table's full item list, not only the selected rows.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            if (!model.getBatchNo().isDisable()) {
                if (model.getBatchNo().getText().isEmpty() || model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getBatchNo().getText().isEmpty()) {
                        num++;
                        message += (num) + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message += (num) + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message += (num) + ". " + clmReceivePiece.getText() + "\n";
                    }
                    // Stops at the first incomplete row, so later incomplete rows are not listed.
                    break;
                }
            } else {
                if (model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message += (num) + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message += (num) + ". " + clmReceivePiece.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * Inserts one supplier ledger row for the purchase, recording the remaining amount; an id of 0
     * takes the next id from the helper, otherwise the given id is reused. A NumberFormatException
     * from parsing the remaining amount is not caught here and propagates to the caller.
     */
    private void supplierLedger(int purchaseNo, int id) {
        try {
            SQL sql = new SQL(model);
            int supplierLedgerId = (id == 0) ? sql.getIncId("tbl_supplier_ledger") : id;
            // The supplier is resolved by the same name text that isSupplierExit looks up.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, id, ids) VALUES (?,?,?,?,?,?)");
            // Only the translated "cash" text counts as cash; any other selection is booked with
            // the "(Bank)" description and the PB prefix, the same prefix bankLedger writes.
            if (hTrans.trans("cash").equals(cboPaymentMethod.getSelectionModel().getSelectedItem())) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Cash)");
                ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                ps.setInt(5, supplierLedgerId);
                ps.setString(6, "PC" + purchaseNo);
                ps.executeUpdate();
                // Closes the connection that the statement came from once the single insert is
                // done.
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Bank)");
                ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                ps.setInt(5, supplierLedgerId);
                ps.setString(6, "PB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds each row's received quantity to the product's stored quantity, e.g. stock 10 plus 5
     * received is written back as 15. A row whose quantity read fails is skipped through continue,
     * and the remaining rows are still updated.
     */
    private void updateStock() {
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseInsertModel model = sel.get(i);
                // The read uses its own short-lived connection, closed before the update statement
                // is prepared.
                try ( java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                    if (rs.next()) {
                        productQty = rs.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    continue;
                }
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                ps.setDouble(1, productQty + rv.getValuDouble(model.getReceiveQty()));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one bank statement row for the payment: nothing in, the paid amount out. The ids
     * value PB plus the purchase number matches the prefix supplierLedger uses for non-cash
     * payments, and an editBankId of 0 takes a new id.
     */
    private void bankLedger(int purchaseId, int editBankId) {
        SQL sql = new SQL(this.model);
        ReturnValue retVal = new ReturnValue();
        try {
            int bankListId = (editBankId == 0) ? sql.getIncId("tbl_bank_statement") : editBankId;
            int bankId = sql.getEntityId("tbl_bank", "bank_name ="+sql.getPString(this.txtBankName));
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "PB" + purchaseId);
            // The bank_name column receives the bank's numeric id as text, looked up from the
            // typed bank name.
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setDouble(6, 0D);
            ps.setDouble(7, retVal.getValuDouble(txtPaidAmount));
            ps.setString(8, "Purchase # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For each row, updates the price list entry with the same product id and batch number if one
     * exists; otherwise inserts a new entry.
     */
    private void saveUpdatePriceList() {
        try ( java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            // Fetched once before the loop and advanced only on inserts, so several new entries in
            // one call get consecutive ids.
            int priceListId = sql.getIncId("tbl_price_list");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseInsertModel model = sel.get(i);
                PreparedStatement psFind = con.prepareStatement("SELECT id FROM tbl_price_list WHERE p_id = " + model.getProductId() + " AND batch_no = ?");
                psFind.setString(1, model.getBatchNo().getText());
                ResultSet rs = psFind.executeQuery();
                if (rs.next()) {
                    PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_price_list set p_id = ?,"
                            + "batch_no =? , comment = ?, purchase_price=?, sales_price=?, whole_sale_price=?,date = ? WHERE id = '" + rs.getInt("id") + "'");
                    ps1.setString(1, String.valueOf(model.getProductId()));
                    ps1.setString(2, model.getBatchNo().getText());
                    ps1.setString(3, model.getComment().getText());
                    // Stored price is net of the percentage discount: a price of 200 with a
                    // discount of 10 gives 200 - 200 * 10 / 100 = 180.
                    ps1.setDouble(4, rv.getValuDouble(model.getPurchasePrice()) - ((rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage) / 100)));
                    ps1.setDouble(5, rv.getValuDouble(model.getRetail()));
                    ps1.setDouble(6, rv.getValuDouble(model.getWholeSale()));
                    ps1.setString(7, dpkDate.getValue().toString());
                    ps1.executeUpdate();
                    ps1.getConnection().close();
                } else {
                    PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO tbl_price_list(id,p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) "
                            + "VALUES (?,?,?,?,?,?,?,?)");
                    // Post-increment gives this insert the current id and reserves the next one
                    // for the following new entry.
                    ps.setInt(1, priceListId++);
                    ps.setString(2, String.valueOf(model.getProductId()));
                    ps.setString(3, model.getBatchNo().getText());
                    ps.setString(4, model.getComment().getText());
                    ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage) / 100));
                    ps.setDouble(6, rv.getValuDouble(model.getRetail()));
                    ps.setDouble(7, rv.getValuDouble(model.getWholeSale()));
                    ps.setString(8, dpkDate.getValue().toString());
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one stock row per table row in a single batch, with the discounted purchase price, the
     * received quantity as typed, expiry status OFF, type Purchase, and the purchase linked
     * through "# id" and "P" plus the id.
     */
    private void insertCompleteStock(int purchaseId, int stockId) {
        SQL sql = new SQL(this.model);
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            // Ids run consecutively from the start value, so with a start of 50 and three rows the
            // rows get 50, 51 and 52; a non-zero stockId reuses the given id as the start.
            int newProductId = (stockId == 0) ? sql.getIncId("tbl_stock") : stockId;
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity,pur_price, expiry_date, expiry_status,stock_type, product_id,description, ids) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < rowCount; i++) {
                PurchaseInsertModel model = sel.get(i);
                ps.setInt(1, newProductId++);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, model.getBatchNo().getText());
                ps.setString(4, model.getReceiveQty().getText());
                ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage) / 100));
                // A row without an expiry date stores SQL NULL instead of text.
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(6, java.sql.Types.DATE);
                } else {
                    ps.setString(6, model.getExpiryDate().getValue().toString());
                }
                ps.setString(7, "OFF");
                ps.setString(8, "Purchase");
                ps.setInt(9, model.getProductId());
                ps.setString(10, "# " + purchaseId);
                ps.setString(11, "P" + purchaseId);
                ps.addBatch();
            }
            // Sends every queued row at once; if any row fails, the SQLException is logged and the
            // whole call ends there.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For every order, walks its products and sums rec_qty over all purchase details for that
     * order and product. If the ordered quantity is still greater than that sum, the order number
     * goes into orderNoList and the rest of that order's products are skipped. The returned count
     * is not changed by the loop.
     */
    private int checkOrderStatus() {
        int count = 0;
        orderNoList.clear();
        cboOrderNo.getItems().clear();
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {
                try ( java.sql.Connection con1 = dbCon.getConnection()) {
                    // Each nested query opens its own connection so the outer result sets stay
                    // open while the inner ones run.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON od.product_id = p.id WHERE order_no = " + rs.getInt("order_no") + "");
                    productLoop:
                    while (rs1.next()) {
                        // Reset for each product: with 10 ordered and receipts of 4 and 3, qty
                        // ends at 7 and the order is listed because 10 > 7.
                        double qty = 0;
                        try ( java.sql.Connection con2 = dbCon.getConnection()) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_purchase_detail WHERE order_no = " + rs.getInt("order_no") + " and tbl_purchase_detail.product_id = '" + rs1.getString("id") + "'");
                            while (rs2.next()) {
                                qty += rs2.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try ( java.sql.Connection con3 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT order_no FROM tbl_order_detail WHERE order_no = " + rs.getInt("order_no")
                                    + " and qty > " + qty + " and product_id = '" + rs1.getString("id") + "'");
                            while (rs3.next()) {
                                // addAll with a single value appends one order number; the
                                // labelled break then moves on to the next order.
                                orderNoList.addAll(rs.getInt("order_no"));
                                // one open product is enough to list the order
                                break productLoop;
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return count;
    }

}
