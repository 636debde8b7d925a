/*
 * Renames module 11 to Cash Register and adds module 20 for bank work. It then gives every user
 * except id 1 a tbl_user_role row for module 20 with all five privileges false. The user query
 * runs first, then one batch applies everything.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_7__Separate_Cash_And_Bank_Privileges extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_module SET module_name = 'Cash Register' WHERE id = 11");
        stmt.addBatch("INSERT INTO tbl_module (id, module_name) VALUES (20, 'Bank & Bank Statement')");

        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_user WHERE id NOT IN (1)");
        while (rs.next()) {
            int userId = rs.getInt("id");
            // The module id 20 goes into the module_name column. If there are no other users, only
            // the two module statements run.
            stmt.addBatch("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report) VALUES "
                    + "(" + userId + ", 20, false, false, false, false, false)");
        }
        stmt.executeBatch();
    }
}
