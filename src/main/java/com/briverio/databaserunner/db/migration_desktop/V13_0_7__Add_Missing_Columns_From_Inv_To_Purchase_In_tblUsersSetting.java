/*
 * Seeds per-user column display settings in tbl_user_setting for several invoice, order and
 * purchase tables. migrate reads every id from tbl_user and calls saveUserSetting for each one.
 * That helper queues the same fixed set of 31 INSERT rows on the shared stm field, and only
 * user_id differs between users. Nothing is written until migrate calls executeBatch once after
 * the loop, so every user's rows reach the database in a single batch. migrate must create stm
 * before any saveUserSetting call, because the helper only appends to it.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_7__Add_Missing_Columns_From_Inv_To_Purchase_In_tblUsersSetting extends BaseJavaMigration {

    /**
     * Shared by migrate and saveUserSetting and null until migrate assigns it; a call to
     * saveUserSetting before that would throw a NullPointerException, which the helper's
     * SQLException catch does not handle.
     */
    Statement stm = null;

    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        // User ids are read through a separate statement, so this result set stays apart from stm,
        // which only collects the batched INSERTs.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_user");
        // With no users the loop never runs and nothing is queued. Each user adds 31 rows, so 4
        // users queue 124 INSERTs.
        while (rs.next()) {
            saveUserSetting(rs.getInt("id"));
        }
        // Runs every queued INSERT at once. A failure here propagates out of migrate, unlike
        // failures while queuing, which are only logged.
        stm.executeBatch();
    }

    /**
     * Queues one row per column for the given user, each with visible true and width 70.0. The id
     * is written inside quotes, as a string literal in the SQL text. If addBatch throws part-way,
     * the catch logs the error and returns. Rows queued before the failure stay in the batch, the
     * rest for that user are skipped, and migrate goes on to the next user.
     */
    private void saveUserSetting(int userId) {
        try {
            // The first three rows add columns to tblMemorizeInvoiceDetail.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Salesman', 'سیلزمین',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'InvOn', 'ادائیگی کا طریقہ',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'TotalBill', 'مکمل بل',  true,  70.0, '" + userId + "')");
            // tblInvoiceMemorizedOverAll gets five rows, starting with '#', which is used as both
            // the English and the col_name_urdu value.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', 'Product', 'مصنوعات',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', 'Qty', 'مقدار',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', 'Price', 'رقم',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            // tblNewOrder and tblPurchase each get a single extra column.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'Packing', 'سائز / پیکنگ',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Return', 'واپسی',  true,  70.0, '" + userId + "')");
            // The ST(%), WHT(%) and Total trio repeats for six tables: tblOverAllPurchase,
            // tblNewPurchase, tblNewPurchaseReturn, tblOverAllPurchaseReturn,
            // tblOverAllPurchaseItemReturn and tblNewPurchaseItemReturn.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            // tblPurchaseItemReturn gets Invoice# and Tax instead of the tax trio.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseItemReturn', 'Invoice#', 'بل نمبر',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseItemReturn', 'Tax', 'ٹيکس',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseItemReturn', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseItemReturn', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseItemReturn', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
            // tblNewPurchaseItemReturn gets AvailQty in addition to the trio, so it contributes
            // four rows.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'AvailQty', 'دستیاب مقدار',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'ST(%)', 'سیلز ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'WHT(%)', 'ودہولڈنگ ٹیکس (٪)',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'Total', 'کل قیمت',  true,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            // Logs with a null message, so only the exception's own text is shown, and the error
            // is not rethrown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
