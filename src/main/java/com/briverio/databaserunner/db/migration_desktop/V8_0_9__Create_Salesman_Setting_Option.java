/*
 * Adds salesman_setting to tbl_setting and full_name to tbl_user. It then gives every existing
 * user a visible 'FullName' column setting for tblUserDetail, queued per user and run as one
 * batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_9__Create_Salesman_Setting_Option extends BaseJavaMigration {

    /**
     * This batch is shared, so migrate must create it before saveUserSetting queues anything into
     * it.
     */
    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement salesmanStmt;
        salesmanStmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD IF NOT EXISTS salesman_setting VARCHAR(100);");
        salesmanStmt.execute();

        PreparedStatement userStmt;
        userStmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_user ADD IF NOT EXISTS full_name VARCHAR(100);");
        userStmt.execute();

        stmt = cntxt.getConnection().createStatement();

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");

        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // Runs the queued inserts together; with no users the batch is empty.
        stmt.executeBatch();
    }

    /**
     * Queues one tbl_user_setting row for the given user id, quoted as a string literal. If
     * addBatch throws an SQLException, it is logged, that user is skipped and the migration goes
     * on.
     */
    private void saveUserSetting(String userId) {
        try {
            stmt.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUserDetail', 'FullName', 'پورا نام',  true,  67.0, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
