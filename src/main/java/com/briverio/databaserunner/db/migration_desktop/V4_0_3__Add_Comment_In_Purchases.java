/*
 * For every user, queues a hidden 'Comment' setting for tblNewPurchase in super.tbl_user_setting
 * and runs that batch. It then adds status VARCHAR(10) and file_name VARCHAR(50) to tbl_backup,
 * each only when INFORMATION_SCHEMA shows that column is absent. stm is created first because
 * saveUserSetting appends to its batch. The column checks let a database that already has either
 * column pass through without an ALTER for it.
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

public class V4_0_3__Add_Comment_In_Purchases extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        stm = context.getConnection().createStatement();

        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            String userId = rs.getString("id");
            saveUserSetting(userId);
        }
        stm.executeBatch();

        // Table and column names are matched in upper case within schema PUBLIC. Any returned row
        // means the column exists; no row means the ALTER below runs.
        String qry = "SELECT null FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name = 'TBL_BACKUP' AND COLUMN_NAME = 'STATUS' AND TABLE_SCHEMA='PUBLIC';";
        ResultSet rs1 = context.getConnection().createStatement().executeQuery(qry);
        if(rs1.next() == false) {
            PreparedStatement ps = context.getConnection().prepareStatement(
                    "ALTER TABLE tbl_backup ADD status VarChar(10);");
            ps.executeUpdate();
        }

        // The same check for FILE_NAME. It runs regardless of the STATUS result.
        qry = "SELECT null FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name = 'TBL_BACKUP' AND COLUMN_NAME = 'FILE_NAME' AND TABLE_SCHEMA='PUBLIC';";
        ResultSet rs2 = context.getConnection().createStatement().executeQuery(qry);
        if(rs2.next() == false) {
            PreparedStatement ps1 = context.getConnection().prepareStatement(
                    "ALTER TABLE tbl_backup ADD file_name VarChar(50);");
            ps1.executeUpdate();
        }
    }

    private void saveUserSetting(String userId) {
        try {
            // A failing addBatch is only logged, so that user gets no Comment setting and the loop
            // goes on with the next user.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Comment', 'تبصرہ',  false,  100, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
