/*
 * Adds a VARCHAR(100) invoice_report_status column to tbl_setting; existing rows hold null in it,
 * since the statement sets no default.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_10__Add_Invoice_Report_Status_Column extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD invoice_report_status VARCHAR(100);");
        ps1.executeUpdate();
    }
    
}
