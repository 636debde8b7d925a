/*
 * Renames the tbl_product column colour to location, then gives every user in tbl_user hidden
 * Location column settings for three grids in super.tbl_user_setting. migrate assigns the shared
 * stm field before reading users, and saveUserSetting only queues inserts on it. Nothing is
 * written until the single executeBatch after the loop.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_8__Change_Color_To_Location_Column extends BaseJavaMigration {
    /**
     * Shared with saveUserSetting; it stays null until migrate assigns it, so saveUserSetting must
     * not be called earlier.
     */
    Statement stm = null;
    
    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_product ALTER COLUMN colour RENAME TO location;");
        ps3.executeUpdate();
        stm = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");        
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stm.executeBatch();
    }    
    
    private void saveUserSetting(String userId) {        
        try {
            // Each user gets three rows, each hidden with width 100 and an Urdu label, so two
            // users queue six inserts.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Location', 'مقام',  false,  100, '"+ userId +"')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Location', 'مقام',  false,  100, '"+ userId +"')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Location', 'مقام',  false,  100, '"+ userId +"')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName())
                    .log(Level.SEVERE, null, ex);
        }
    }
}
