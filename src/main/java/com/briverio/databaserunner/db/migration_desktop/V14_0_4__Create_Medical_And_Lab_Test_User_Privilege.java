/*
 * Registers a module in tbl_module, then gives each user except id 1 a tbl_user_role row for
 * module 17 with every permission flag false. Flyway reads version 14.0.4 from the class name.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_4__Create_Medical_And_Lab_Test_User_Privilege extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("INSERT INTO tbl_module (module_name) VALUES ('Medical Test and Lab Test')");
        ResultSet rs;
        // Id 1 is left out, so with no other users the batch holds only the module insert.
        rs = context
                .getConnection()
                .createStatement()
                .executeQuery("SELECT id FROM tbl_user WHERE id NOT IN (1)");
        while (rs.next()) {
            int userId = rs.getInt("id");
            
            stmt.addBatch("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report)"
                    + " VALUES (" + userId + ", 17, false, false, false, false, false)");
        }
        stmt.executeBatch();
    }
}
