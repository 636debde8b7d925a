/*
 * Adds two BOOLEAN flags, desktop_auto_sync and android_auto_sync, to tbl_setting in two separate
 * ALTER statements.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_7__Store_Status_For_Auto_Sync extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement addSettingCol_1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD desktop_auto_sync BOOLEAN;");
        addSettingCol_1.executeUpdate();

        // MySQL commits each DDL statement on its own, so if this second ALTER fails the first
        // column remains in the table.
        PreparedStatement addSettingCol_2 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD android_auto_sync BOOLEAN;");
        addSettingCol_2.executeUpdate();
    }
}
