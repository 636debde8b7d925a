/*
 * Adds a backup_dir text column of up to 150 characters and an auto_backup flag to tbl_setting, as
 * Flyway version 3.0.5, which Flyway takes from the class name.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5__Auto_Backup_Features extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_setting ADD backup_dir VarChar(150);"
        );
        ps.executeUpdate();

        // With no default given, existing rows get NULL here, not false.
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD auto_backup BOOLEAN;");
        ps1.executeUpdate();
    }
}
