/*
 * Changes tbl_user_role.module_name to INT, adds module 18 to tbl_module with an explicit id, and
 * gives each user except id 1 a role row for module 18 with all permission flags false.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_9__Create_Settings_And_Financial_Closing_User_Privilege extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        
        // The column change is queued first, so in batch order it runs before any role row is
        // inserted with the number 18.
        stmt.addBatch("ALTER TABLE tbl_user_role ALTER COLUMN module_name INT");
        stmt.addBatch("INSERT INTO tbl_module (id, module_name) VALUES (18, 'Settings and Financial Closing')");
        
        ResultSet rs;
        rs = context
                .getConnection()
                .createStatement()
                .executeQuery("SELECT id FROM tbl_user WHERE id NOT IN (1)");
        while (rs.next()) {
            int userId = rs.getInt("id");
            
            stmt.addBatch("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report)"
                    + " VALUES (" + userId + ", 18, false, false, false, false, false)");
        }
        stmt.executeBatch();
    }
}
