/*
 * Brings the stored records of an existing purchase in line with what the purchase form now shows,
 * reading the table rows, combo boxes and text fields directly in each method. The lookup methods
 * find stored rows by purchase id or by an ids tag: "P" plus the id for stock rows, and "PC" or
 * "PB" plus the id for cash or bank rows. The two reconcile methods pair stored detail and stock
 * ids with table rows by position. Matching positions are updated, surplus stored rows are
 * deleted, and extra table rows are inserted after the identity counter is reset. Separately, row
 * quantities can be checked against summed stock, and product totals adjusted from two parallel
 * arrays.
 */
package com.briverio.esalesanalyst.module.purchase;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public class PurchaseInsert {

    private JFXTextField txtSupplier, txtDiscountInPurctage, txtDiscountInAmount, txtRemainingAmount;

    private JFXDatePicker dpkDate;

    private JFXComboBox cboOrderNo, cboPaymentMethod;

    private TableView<PurchaseInsertModel> tblPurchase;

    /**
     * Parallel arrays read by updateOverallStock: index i pairs a product id with the quantity to
     * subtract from that product's qty. Both must be non-null and productQtyArray must be at least
     * as long as productIdArray.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

     //=============== Supplier Ledger Update ===============

    private void supplierLedgerUpdate(int purchaseId, int supplierLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // A ledger id of 0 is what getSupplierLedgerId returns when no "PC" or "PB" row exists, so
        // the purchase id is passed to supplierLedger instead of updating a row.
        if (supplierLedgerId == 0) {
            supplierLedger(purchaseId);
        } else {
            // A zero remaining amount means nothing is owed to the supplier, so the existing
            // ledger row is deleted rather than updated to zero.
            if (rv.getValuDouble(txtRemainingAmount) != 0) {
                int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, description=?, amount=?, ids=? WHERE id=" + supplierLedgerId);
                    // The payment method picks the description suffix and the ids tag, "PC" for
                    // cash and "PB" otherwise, which is the pair getSupplierLedgerId searches for.
                    if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        ps.setInt(1, supplierId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, "Purchase # " + purchaseId + " (Cash)");
                        // The amount is parsed from the raw field text with Float.valueOf, so a
                        // blank or non-numeric entry throws NumberFormatException, which the
                        // SQLException handler below does not catch.
                        ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                        ps.setString(5, "PC" + purchaseId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    } else {
                        ps.setInt(1, supplierId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, "Purchase # " + purchaseId + " (Bank)");
                        ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                        ps.setString(5, "PB" + purchaseId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE id = " + supplierLedgerId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

 //=============== Purchase Detail Update functions ===============

    private void purchaseDetailUpdate(ArrayList<Integer> purchaseDetailIds, int purchaseRow, int tableRow, int purchaseId) {
        // Reconciles stored detail rows with table rows by position. For example, with 3 stored
        // and 5 shown, rows 0 to 2 are updated, then rows 3 and 4 are inserted. With 5 stored and
        // 3 shown, rows 0 to 2 are updated and the stored ids at positions 3 and 4 are deleted.
        // purchaseDetailIds must hold at least purchaseRow ids, in the same order as the table
        // rows.
        if (tableRow == purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow < purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                if (i < tableRow) {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                } else {
                    deleteIPurchaseDetailRow(purchaseDetailIds.get(i));
                }
            }
        } else if (tableRow > purchaseRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= purchaseRow) {
                    // The identity is reset before inserting so that new rows get ids just above
                    // the current maximum.
                    updatePurchaseAutoIncrementId();
                    // savePurchaseDetail inserts every row from i to the end in one batch, so the
                    // loop stops here to avoid inserting the same rows again.
                    savePurchaseDetail(purchaseId, i);
                    break;
                } else {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                }
            }
        }
    }

    private void updatePurchaseAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            // Restarting at max plus one, for example 42 when the highest id is 41, makes the next
            // generated id follow the existing rows.
            int id = sql.getModuleMaxId("tbl_purchase_detail");
            id++;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_purchase_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteIPurchaseDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_purchase_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updatePurchaseDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_purchase_detail SET  order_no=?, product_id=?, purchase_id=?, batch_no=?, pur_price=?, rec_qty=?, amount=?, expiry_date=? WHERE id=?");
            // Rows are read by index from the table's item list, so row must be a valid position
            // in the current table.
            ObservableList<PurchaseInsertModel> sel = (ObservableList<PurchaseInsertModel>) tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseInsertModel model = sel.get(row);
            // With no order number selected, column 1 is written as SQL NULL instead of a number.
            if (!(cboOrderNo.getSelectionModel().isEmpty()) && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps.setInt(1, rv.getValuInt(cboOrderNo));
            } else {
                ps.setNull(1, Types.NULL);
            }
            ps.setInt(2, model.getProductId());
            ps.setInt(3, purchaseId);
            ps.setString(4, model.getBatchNo().getText());
            ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice()));
            ps.setDouble(6, rv.getValuDouble(model.getReceiveQty()));
            ps.setDouble(7, rv.getValuDouble(model.getAmount().getText()));
            // An empty expiry picker is stored as a NULL date. Otherwise the LocalDate's ISO text,
            // such as 2024-01-31, is sent as a string.
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(8, Types.DATE);
            } else {
                ps.setString(8, model.getExpiryDate().getValue().toString());
            }
            ps.setInt(9, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //=============== Stock Detail Update functions ===============

    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int purchaseId) {
        // Same positional reconciliation as purchaseDetailUpdate, applied to tbl_stock rows tagged
        // "P" plus the purchase id. stockDetailIds must be ordered like the table rows.
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow < stockRow) {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        } else if (tableRow > stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    // insertCompleteStock receives the first new row index, and the break stops
                    // the loop after that single call.
                    insertCompleteStock(purchaseId, i);
                    break;
                } else {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                }
            }
        }
    }

    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            // Same identity reset as for purchase details: for example, a maximum id of 41 makes
            // the next stock id 42.
            int id = sql.getModuleMaxId("tbl_stock");
            id++;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStockDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?,pur_price=?, expiry_date=?, expiry_status=?,stock_type=?,"
                    + " product_id=?,description=?, ids=?, balance=? WHERE id=?");
            ObservableList<PurchaseInsertModel> sel = (ObservableList<PurchaseInsertModel>) tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseInsertModel model = sel.get(row);
            // The stored stock price is the row's purchase price net of the invoice discount. A
            // percentage discount takes precedence over an amount discount.
            double purPrice = rv.getValuDouble(model.getPurchasePrice());
            if (rv.getValuDouble(txtDiscountInPurctage) > 0) {
                // For example, a price of 200 with a 10 percent discount gives 200 - 200*10/100 =
                // 180.
                purPrice = (rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100);
            } else if (rv.getValuDouble(txtDiscountInAmount) > 0) {
                double sumOfAllAmt = 0;
                for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                    sumOfAllAmt += rv.getValuDouble(model1.getAmount());
                }
                // An amount discount is turned into a percentage of the sum of all row amounts.
                // For example, 50 off a total of 500 is 10 percent, so a price of 200 again
                // becomes 180. If every amount is zero, the division yields infinity or NaN.
                double percentage = (rv.getValuDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                purPrice = (rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * percentage) / 100);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getBatchNo().getText());
            ps.setString(3, model.getReceiveQty().getText());
            ps.setDouble(4, purPrice);
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(5, Types.DATE);
            } else {
                ps.setString(5, model.getExpiryDate().getValue().toString());
            }
            // Each stock row written here is marked with expiry status "OFF", type "Purchase", and
            // the "# id" description and "P" id tag that getStockDetailIds searches by.
            ps.setString(6, "OFF");
            ps.setString(7, "Purchase");
            ps.setInt(8, model.getProductId());
            ps.setString(9, "# " + purchaseId);
            ps.setString(10, "P" + purchaseId);
            // The balance is the discounted price times the received quantity, for example 180 * 3
            // = 540.
            ps.setDouble(11, purPrice * rv.getValuDouble(model.getReceiveQty()));
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    //=============== Method to vadilate the stock Quantity, stock Update ===============

    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int num = 0;
        String msg = "";
        ObservableList<PurchaseInsertModel> sel = (ObservableList<PurchaseInsertModel>) tblPurchase.getSelectionModel().getTableView().getItems();
        // Checks each table row against the summed stock for its product name, barcode and batch
        // number. Every failing row is collected into one numbered message.
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                        + "WHERE p_name = " + sql.getPString(model.getProduct().getText()) + " AND barcode = " + sql.getPString(model.getBarcode().getText()) + " AND batch_no = " + sql.getPString(model.getBatchNo().getText()) + "");
                while (rs.next()) {
                    // The left side equals totalQty minus receiveQty, which is how much this edit
                    // removes from stock. For example, with a total of 10, a received quantity of
                    // 4 and a stock sum of 5, the reduction of 6 exceeds 5 and the row is
                    // reported.
                    if (-(rv.getValuDouble(model.getReceiveQty().getText()) - model.getTotalQty()) > rs.getDouble("qty")) {
                        num++;
                        msg += num + ". Product \"" + model.getProduct().getText() + "\" with BatchNo \"" + model.getBatchNo().getText() + "\" have only avialable Qty of " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "\n";
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Returns false and shows a single error alert when any row failed. Returns true when no
        // row failed, including when the table is empty.
        if (!msg.equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg);
            return false;
        } else {
            return true;
        }
    }

    private void updateOverallStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // For each index, reads the product's current qty and writes back that value minus
            // productQtyArray[i]. For example, 20 in stock minus 5 stores 15. An id with no
            // product row is skipped.
            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    double total_Quantity = 0;
                    double product_Wise_quantity = rs.getDouble("qty");
                    total_Quantity = product_Wise_quantity - productQtyArray[i];
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
                    ps.setDouble(1, total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ids come back in result-set order. purchaseDetailUpdate pairs them with table rows by
     * position, so that order decides which stored row each table row overwrites.
     */
    private ArrayList<Integer> getPurchaseDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // On a query failure the error is logged and the list holds whatever was read so far,
        // possibly nothing.
        return list;
    }

    private ArrayList<Integer> getStockDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'P" + purchaseId + "'");
            while (rs1.next()) {
                list.add(rs1.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Returns the first bank-statement row tagged "PB" plus the purchase id, or 0 when there is
     * none or the query fails.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the first cash-register row tagged "PC" plus the purchase id, or 0 when there is
     * none or the query fails.
     */
    private int getCashRegistId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PC" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * A purchase's ledger row may carry either tag, so both are searched. Only the first match is
     * returned, and 0 means none was found.
     */
    private int getSupplierLedgerId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_ledger WHERE ids = 'PC" + purchaseId + "' OR ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
    
    /**
     * Inserts the table rows from startRow to the end as one JDBC batch, so startRow 0 saves every
     * row and a larger value saves only the rows added beyond the stored ones.
     */
    private void savePurchaseDetail(int purchaseId, int startRow) {
        ReturnValue rv = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_detail("
                    + " order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date)"
                    + "VALUES ( ?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseInsertModel> sel = (ObservableList<PurchaseInsertModel>) tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = tblPurchase.getItems().size();
            for (int j = startRow; j < rows; j++) {
                PurchaseInsertModel model = sel.get(j);
                // Every row in the batch gets the same order number from the combo box, or NULL
                // when nothing is selected.
                if (!(cboOrderNo.getSelectionModel().isEmpty()) && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                    ps.setInt(1, rv.getValuInt(cboOrderNo));
                } else {
                    ps.setNull(1, Types.NULL);
                }
                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValuDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValuDouble(model.getAmount().getText()));
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getValue().toString());
                }
                ps.addBatch();
            }
            // The batch is sent in one executeBatch call after all rows are added. If it fails,
            // the exception is only logged.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
