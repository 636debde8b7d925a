/*
 * Adds a serial_code text column of up to 50 characters to tbl_expire_project as Flyway version
 * 4.0.1; existing rows get NULL, since no default is set.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_1__Store_Serial_Code_On_Server extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_expire_project ADD serial_code VARCHAR(50);"
        );
        ps1.executeUpdate();
    }
}
