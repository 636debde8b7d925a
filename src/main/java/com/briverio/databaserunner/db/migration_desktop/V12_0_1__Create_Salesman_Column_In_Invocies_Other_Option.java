/*
 * For each tbl_user row, queues two tbl_user_setting rows for a visible Salesman column, 70 wide,
 * on tblItemWiseReturn and tblInvoiceReturn, then runs all queued inserts as one batch. migrate
 * sets the shared stm before the loop, and saveUserSetting only adds to it.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_1__Create_Salesman_Column_In_Invocies_Other_Option extends BaseJavaMigration {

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

    /**
     * Example: with users 7 and 9, four rows are queued, two per user. If queuing a user's first
     * insert fails, the error is logged and that user's second insert is skipped too.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Salesman', 'سیلزمین',  true,  70.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Salesman', 'سیلزمین',  true,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
