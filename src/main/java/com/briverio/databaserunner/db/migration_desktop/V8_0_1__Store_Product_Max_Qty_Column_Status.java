/*
 * Gives every user in tbl_user one tbl_user_setting row for a 'MaxStockQuantity' column of the
 * 'tblProduct' table, visible with width 100 and an Urdu label. saveUserSetting gathers the
 * inserts on the shared stmt field, and migrate sends them in one batch after the user loop.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_1__Store_Product_Max_Qty_Column_Status extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stmt.executeBatch();
    }

    /**
     * Only queues the insert; nothing reaches the database until migrate calls executeBatch. If
     * queuing fails, the error is logged and that user gets no row.
     */
    private void saveUserSetting(String userId) {
        try {
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'MaxStockQuantity ', 'زیادہ سے زیادہ اسٹاک کی مقدار',  true,  100, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
