/*
 * Adds a footer_status boolean to tbl_setting, commented as showing or hiding the PDF report
 * footer.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9__Add_Footer_Status_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_setting ADD COLUMN footer_status BOOLEAN DEFAULT TRUE COMMENT 'To show/hide PDF Reports footer'";
        // With DEFAULT TRUE, existing settings rows start with the footer shown.
        stmt.addBatch(st1);

        stmt.executeBatch();
    }
}
