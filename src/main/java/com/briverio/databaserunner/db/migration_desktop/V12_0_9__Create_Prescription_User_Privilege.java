/*
 * Registers a 'Prescription' row in tbl_module and gives every user except id 1 a tbl_user_role
 * row with module_name 16 and all five permission flags false. All inserts share one batch, which
 * runs in the order added, so the module row is inserted before any role row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_9__Create_Prescription_User_Privilege extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("INSERT INTO tbl_module (module_name) VALUES('Prescription')");
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT id FROM tbl_user WHERE id NOT IN (1)");
        while (rs.next()) {
            // The id is embedded as an unquoted number, so user 5 queues VALUES (5, 16, false,
            // false, false, false, false).
            stmt.addBatch("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report) VALUES ("+rs.getInt("id")+", 16, false, false, false, false, false)");
        }
        stmt.executeBatch();
    }

}
