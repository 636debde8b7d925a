/*
 * Adds backup_dir (up to 100 characters) and auto_backup to tbl_setting in one batch. Neither
 * column has a default, so existing settings rows read NULL, not false, for auto_backup.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the backup folder and the automatic backup switch to the settings.
 */
public class V2_0_7__Auto_Backup_Features extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD backup_dir VARCHAR(100)");
        stmt.addBatch("ALTER TABLE tbl_setting ADD auto_backup BOOLEAN");
        stmt.executeBatch();
    }
}
