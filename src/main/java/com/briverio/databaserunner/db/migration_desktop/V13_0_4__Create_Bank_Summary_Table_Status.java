/*
 * Seeds column settings for tblBankSummary in tbl_user_setting: for each user in tbl_user,
 * saveUserSetting queues six INSERTs on the Statement created in migrate, and one executeBatch
 * after the loop writes them all. The '#' column is hidden at width 70.0; BankName, Deposit,
 * Withdraw, Charges and Balance are visible at 150.0.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_4__Create_Bank_Summary_Table_Status extends BaseJavaMigration {

    /**
     * Shared between migrate, which creates it, and saveUserSetting, which adds to its batch, so
     * it must be set before the loop starts.
     */
    private Statement stm;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        // With three users this queues 18 inserts; with no users nothing is queued and no row is
        // written.
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        // If any addBatch throws, the error is logged and that user's remaining rows are not
        // queued, while later users are still processed.
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', '#', '#',  false,  70.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', 'BankName', '???? ?? ???',  true,  150.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', 'Deposit', '??? ????',  true,  150.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', 'Withdraw', '?????',  true,  150.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', 'Charges', '?????',  true,  150.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankSummary', 'Balance', '?? ???',  true,  150.0, '" + userId + "')");

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
