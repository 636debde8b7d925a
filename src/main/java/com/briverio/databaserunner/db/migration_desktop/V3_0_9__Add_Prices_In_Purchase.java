/*
 * Gives each user in tbl_user two hidden tblNewPurchase grid column settings, Retail and
 * WholesalePrice, each 100 wide. It uses the same pattern as V3_0_4: migrate creates stm,
 * saveUserSetting queues inserts on it, and one executeBatch sends them.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9__Add_Prices_In_Purchase extends BaseJavaMigration {

    Statement stm = null;

    public void migrate(Context context) throws Exception {

        stm = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // With three users the batch holds six inserts, and with none it is empty.
        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Retail', 'تھوک',  false,  100, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'WholesalePrice', 'تھوک قیمت',  false,  100, '" + userId + "')");

        } catch (SQLException ex) {
            // A failed addBatch is only logged, so the rest of that user's inserts are not queued
            // and the loop continues.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
