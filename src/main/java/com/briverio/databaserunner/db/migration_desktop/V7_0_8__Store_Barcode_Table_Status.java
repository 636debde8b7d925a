/*
 * Seeds per-user column settings for the 'tblGenerateBarcode' table. For each row of tbl_user it
 * queues six tbl_user_setting inserts, one per column, each visible with width 100 and an Urdu
 * label, then sends them all as one batch. migrate must create the shared stmt field before
 * reading users, because saveUserSetting adds its inserts to that statement.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_8__Store_Barcode_Table_Status extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Users are read through a separate statement, which leaves stmt free to only collect the
        // batch.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // With three users the batch holds eighteen inserts; with no users an empty batch is sent.
        stmt.executeBatch();
    }

    /**
     * A failure to queue is logged rather than thrown, so migrate still runs the batch with
     * whatever rows were added.
     */
    private void saveUserSetting(String userId) {
        try {
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', '# ', '#',  true,  100, '" + userId + "')");
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', 'Barcode ', 'بار کوڈ',  true,  100, '" + userId + "')");
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', 'ProductName ', 'شے کا نام',  true,  100, '" + userId + "')");
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', 'NoOfLabel ', 'لیبل کا نمبر',  true,  100, '" + userId + "')");
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', 'SalePrice ', 'قیمت',  true,  100, '" + userId + "')");
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblGenerateBarcode', 'Action ', 'عمل',  true,  100, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
