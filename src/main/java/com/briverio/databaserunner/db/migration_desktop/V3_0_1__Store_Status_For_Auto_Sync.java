/*
 * Adds two nullable BOOLEAN columns to tbl_setting for the desktop and Android auto-sync flags.
 * Existing rows read NULL until V3_0_1_1 sets them.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1__Store_Status_For_Auto_Sync extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {

        PreparedStatement desktopAutoSyncColumn;
        desktopAutoSyncColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD desktop_auto_sync BOOLEAN;");
        desktopAutoSyncColumn.executeUpdate();

        PreparedStatement androidAutoSyncColumn;
        // The second ALTER runs only after the first succeeds, and an exception from either stops
        // migrate.
        androidAutoSyncColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD android_auto_sync BOOLEAN;");
        androidAutoSyncColumn.executeUpdate();
    }
}
