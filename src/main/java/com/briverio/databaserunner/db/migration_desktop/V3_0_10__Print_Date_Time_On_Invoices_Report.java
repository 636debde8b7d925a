/*
 * Adds a TIME column inv_time to the invoice, invoice return and memorized invoice tables, one
 * ALTER each, in that order; rows that already exist hold null in the new column.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_10__Print_Date_Time_On_Invoices_Report extends BaseJavaMigration {
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD inv_time time;");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD inv_time time;");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice ADD inv_time time;");
        ps2.executeUpdate();
    }
}
