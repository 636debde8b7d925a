/*
 * Adds footer_status to tbl_setting as a BOOLEAN defaulting to TRUE, so existing and new setting
 * rows start as TRUE. The column comment is added in the same batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_9__Add_Footer_Status_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN footer_status BOOLEAN DEFAULT TRUE");
        stmt.addBatch("COMMENT ON COLUMN tbl_setting.footer_status IS 'To show/hide PDF Reports footer'");
        stmt.executeBatch();
    }
}
