/*
 * Adds a Location column layout row, with an Urdu label and width 100, to the tblNewPurchase view
 * for every user in tbl_user. Rows are queued per user on the shared stm batch, and the batch runs
 * once after the loop.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_2__Location_Column_In_Purchase extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        stm = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }

        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        try {
            // The user id sits inside single quotes, so it reaches user_id as text; one row per
            // user, so five users give five inserts.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Location', 'مقام',  true,  100, '" + userId + "')");

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
