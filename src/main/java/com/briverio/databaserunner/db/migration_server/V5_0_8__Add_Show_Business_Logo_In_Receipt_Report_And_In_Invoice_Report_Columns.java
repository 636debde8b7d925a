/*
 * Adds two boolean flags to tbl_setting in one batch: show_logo_in_invoice, defaulting to true,
 * and show_logo_in_receipt, defaulting to false. Existing settings rows take those defaults.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_8__Add_Show_Business_Logo_In_Receipt_Report_And_In_Invoice_Report_Columns extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_logo_in_invoice boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_logo_in_receipt boolean DEFAULT false");

        stmt.executeBatch();
    }
}
