/*
 * Adds a LastAdjustDate column entry for table tblOutstanding to super.tbl_user_setting, once for
 * each user in tbl_user, with an Urdu label, visible and 73.0 wide.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_5__Add_Last_Adjustment_Date_Column extends BaseJavaMigration{
    /**
     * Shared between migrate and saveUserSetting; migrate must create it before the first
     * saveUserSetting call, and the queued inserts run only when migrate executes the batch.
     */
    Statement stm = null;
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        this.stm = cntxt.getConnection().createStatement();
        
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while(rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        this.stm.executeBatch();
    }
    
    /**
     * A failed addBatch is logged and that user is skipped; the loop and the batch go on for the
     * remaining users.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'LastAdjustDate', 'آخری تاریخ ایڈجسٹ کریں',  true,  73.0, '"+ userId +"')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
