package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the default paper size of the invoice reports to the settings.
 */
public class V10_0_4__Create_Report_Paper_Size extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // No default is given, so existing settings rows get NULL report_default_size.
        stmt.addBatch("ALTER TABLE tbl_setting ADD report_default_size VARCHAR(20)");
        stmt.executeBatch();
    }
}
