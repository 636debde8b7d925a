/*
 * Adds module 19 to tbl_module with an explicit id and gives each user other than id 1 a
 * tbl_user_role row for it, with all five flags false.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_2__Create_Xray_And_Xray_Rates_User_Privilege extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("INSERT INTO tbl_module (id, module_name) VALUES (19, 'X-Ray and X-Ray Rates')");
        ResultSet rs;
        rs = context
                .getConnection()
                .createStatement()
                .executeQuery("SELECT id FROM tbl_user WHERE id NOT IN (1)");
        while (rs.next()) {
            int userId = rs.getInt("id");
            
            stmt.addBatch("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report)"
                    + " VALUES (" + userId + ", 19, false, false, false, false, false)");
        }
        // The user query runs at once, but the queued inserts run only here, module first, in the
        // order added; users 2 and 3 give three statements.
        stmt.executeBatch();
    }
}
