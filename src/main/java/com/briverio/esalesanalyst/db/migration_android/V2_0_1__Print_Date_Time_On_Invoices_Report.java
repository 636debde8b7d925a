/*
 * Adds a time column inv_time to tbl_invoice, tbl_invoice_return and tbl_memorize_invoice, running
 * each ALTER before preparing the next, so a failure on one leaves the later tables unaltered;
 * existing rows get NULL.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_1__Print_Date_Time_On_Invoices_Report extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD inv_time time;");
        ps.executeUpdate();

        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD inv_time time;");
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice ADD inv_time time;");
        ps2.executeUpdate();
    }
    
}
