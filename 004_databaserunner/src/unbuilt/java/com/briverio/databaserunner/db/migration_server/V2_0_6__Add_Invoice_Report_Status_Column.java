/*
 * Flyway migration 2.0.6 adds a VARCHAR(100) invoice_report_status column to tbl_setting, left
 * NULL on existing rows; the ALTER fails if that column already exists.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_6__Add_Invoice_Report_Status_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement addSettingCol = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD invoice_report_status VARCHAR(100);");
        addSettingCol.executeUpdate();

    }
}
