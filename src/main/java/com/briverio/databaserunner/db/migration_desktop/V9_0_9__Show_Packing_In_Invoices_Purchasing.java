/*
 * Adds a visible 'Packing' column setting of width 70 for every user, as a Flyway Java migration.
 * migrate reads tbl_user, saveUserSetting queues seven tbl_user_setting inserts per user on the
 * shared stm field, and one executeBatch call then runs them all on the migration's connection.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_9__Show_Packing_In_Invoices_Purchasing extends BaseJavaMigration {

    /**
     * Assigned by migrate before any saveUserSetting call; the helper only adds to this batch.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        Statement stm1 = context.getConnection().createStatement();
        // Users are read through a second statement, so the open result set stays apart from the
        // insert batch; with no users nothing is inserted.
        ResultSet rs = stm1.executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stm.executeBatch();
    }

    /**
     * Queues seven Packing entries for one user, covering the invoice, return, purchase and
     * product tables, each with the same label in col_name_urdu written as Unicode escapes.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewItemWiseReturn', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Packing', '\u0633\u0627\u0626\u0632 / \u067e\u06cc\u06a9\u0646\u06af',  true,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            // A failed addBatch is logged and swallowed, so that user's remaining entries are
            // skipped and the migration moves on.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
