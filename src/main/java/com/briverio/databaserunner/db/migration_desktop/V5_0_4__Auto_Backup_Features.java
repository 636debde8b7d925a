/*
 * Adds two settings columns to tbl_setting, backup_dir as text up to 100 characters and
 * auto_backup as a boolean, each in its own ALTER statement.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_4__Auto_Backup_Features extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement insertUserSettingDatabaseTable1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD backup_dir VARCHAR(100);");
        insertUserSettingDatabaseTable1.executeUpdate();

        // Existing rows get null in both new columns, since neither ALTER gives a default.
        PreparedStatement insertUserSettingDatabaseTable2 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD auto_backup BOOLEAN");
        insertUserSettingDatabaseTable2.executeUpdate();
    }
}
