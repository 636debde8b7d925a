/*
 * Seeds the eight-column layout of the tblSupplierOutstanding view in tbl_user_setting for every
 * user. migrate creates stm, reads all tbl_user rows through a separate statement, and passes each
 * id to saveUserSetting, which queues eight INSERTs on stm; one executeBatch then sends them all.
 * Each row holds an English column name, an Urdu label, visible set true and a width.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_3__Supplier_Outstading_Module extends BaseJavaMigration {

    /**
     * Shared by migrate and saveUserSetting, and must be assigned before the first saveUserSetting
     * call.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }

        // For four users this sends 32 INSERTs in one batch; an empty tbl_user leaves the batch
        // empty.
        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        try {
            // The user id is concatenated into each statement inside single quotes, so it reaches
            // user_id as a string literal.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'SupplierName', 'فروخت کار',  true,  217.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'TotalPur', 'کل خریداری',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'TotalPurPrice', 'کل خریداری کی قیمت',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'TotalPayable', 'قابل ادائیگی رقم',  true,  111.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'TotalReceivable', 'قابل وصولی رقم',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'LastPurDate', 'آخری خریداری کی تاریخ',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplierOutstanding', 'LastAdjustDate', 'آخری تاریخ ایڈجسٹ کریں',  true,  73.0, '" + userId + "')");

        } catch (SQLException ex) {
            // An SQLException while queuing is logged and swallowed, so later rows for that user
            // are skipped but the migration still completes.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
