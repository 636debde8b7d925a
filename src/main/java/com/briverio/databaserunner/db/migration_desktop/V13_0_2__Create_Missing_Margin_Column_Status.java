/*
 * Adds a hidden 'Margin' entry for tblNewPurchase, width 70.0, to tbl_user_setting for every row
 * of tbl_user. migrate creates the shared Statement, saveUserSetting queues one INSERT per user
 * id, and a single executeBatch after the loop writes them all.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_2__Create_Missing_Margin_Column_Status extends BaseJavaMigration {

    /**
     * Set by migrate before saveUserSetting runs; calling saveUserSetting before that would throw
     * a NullPointerException, which its catch block does not handle.
     */
    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'Margin', '?????',  false,  70.0, '" + userId + "')");

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
