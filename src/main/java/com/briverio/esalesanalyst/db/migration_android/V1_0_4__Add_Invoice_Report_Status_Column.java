/*
 * Adds a nullable invoice_report_status VARCHAR(100) column to tbl_setting. Rows that already
 * exist get NULL in it, and Flyway applies this once, after version 1.0.3.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4__Add_Invoice_Report_Status_Column extends BaseJavaMigration { 

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD invoice_report_status VARCHAR(100);");
        ps.executeUpdate();
    }
}
