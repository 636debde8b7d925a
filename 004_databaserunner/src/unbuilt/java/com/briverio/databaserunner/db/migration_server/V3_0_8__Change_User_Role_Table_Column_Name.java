/*
 * Renames three BOOLEAN columns of tbl_user_role, view, add and delete, to view_row, add_row and
 * delete_row, as Flyway version 3.0.8.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8__Change_User_Role_Table_Column_Name extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // The backticks are needed because view, add and delete are SQL keywords; CHANGE renames
        // and redefines a column at once, so the type must be restated.
        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_user_role CHANGE `view` view_row BOOLEAN;"
        );
        ps.executeUpdate();

        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role CHANGE `add` add_row BOOLEAN;");
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role CHANGE `delete` delete_row BOOLEAN;");
        ps2.executeUpdate();
    }
}
