/*
 * Adds two boolean columns to tbl_setting in one batch. show_logo_in_invoice defaults to TRUE and
 * show_logo_in_receipt defaults to FALSE, and existing rows take those defaults.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V10_0_8__Add_Show_Business_Logo_In_Receipt_Report_And_In_Invoice_Report_Columns extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_logo_in_invoice BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_logo_in_receipt BOOLEAN DEFAULT FALSE");

        stmt.executeBatch();
    }

}
