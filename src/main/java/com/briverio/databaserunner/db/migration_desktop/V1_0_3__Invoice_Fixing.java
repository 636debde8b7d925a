/*
 * Adds pur_price as a DOUBLE to tbl_invoice_detail, and bank_id and slip_no as VARCHAR(100) to
 * tbl_invoice. Each ALTER runs at once on its own prepared statement. ADD has no IF NOT EXISTS, so
 * running it against a table that already has the column fails.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Invoice_Fixing extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        String invoice_edit = "ALTER TABLE tbl_invoice_detail ADD pur_price DOUBLE;";
        PreparedStatement ps=context.getConnection().prepareStatement(invoice_edit);
        ps.executeUpdate();
        invoice_edit = "ALTER TABLE tbl_invoice ADD bank_id VARCHAR(100);";
        PreparedStatement ps1=context.getConnection().prepareStatement(invoice_edit);
        ps1.executeUpdate();
        invoice_edit = "ALTER TABLE tbl_invoice ADD slip_no VARCHAR(100);";
        PreparedStatement ps2=context.getConnection().prepareStatement(invoice_edit);
        ps2.executeUpdate();
    }
}
