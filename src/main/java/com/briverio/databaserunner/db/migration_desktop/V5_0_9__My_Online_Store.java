/*
 * Seeds column layout rows for the tblOnlineStore table view for every user, then adds an
 * online_status boolean column to tbl_product. migrate reads all tbl_user ids and hands each to
 * saveUserSetting, which queues seven INSERTs into tbl_user_setting on the shared stm batch; the
 * batch runs once after the loop, before the ALTER. Each row carries an English column name, an
 * Urdu label, visibility and a width.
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

public class V5_0_9__My_Online_Store extends BaseJavaMigration {

    /**
     * Shared by migrate and saveUserSetting; migrate must assign it before any saveUserSetting
     * call, or addBatch runs on null.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        // Users are read through a second statement, so the open result set never shares stm,
        // which carries the batch.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }

        // With three users this sends 21 INSERTs; with none the batch is empty and nothing is
        // inserted.
        stm.executeBatch();

        PreparedStatement insert_user_setting_database_table1 = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD online_status BOOLEAN;");
        insert_user_setting_database_table1.executeUpdate();
    }

    private void saveUserSetting(String userId) {
        try {

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'Barcode', 'بارکوڈ',  true,  89.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'ProductName', 'شے کا نام',  true,  226.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'CompanyName', 'کمپنی کا نام',  true,  202.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'Status', 'درجہ',  true,  90.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'CategoryName', 'قسم کا نام',  true,  170.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOnlineStore', 'SubCategoryName', 'ذیلی قسم کا نام',  true,  143.0, '" + userId + "')");
        } catch (SQLException ex) {
            // A failing addBatch is logged and swallowed, so that user's later rows are skipped
            // while the migration goes on.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
