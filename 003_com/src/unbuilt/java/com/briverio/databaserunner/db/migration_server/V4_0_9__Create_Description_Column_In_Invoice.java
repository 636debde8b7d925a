/*
 * Flyway migration that adds an inv_description VARCHAR(250) column to the invoice, invoice return
 * and memorized invoice header tables, running one ALTER per table.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_9__Create_Description_Column_In_Invoice extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_invoice ADD inv_description VARCHAR(250);");
        // Each ALTER runs at once, so a failure here stops the later tables from getting the
        // column.
        ps.executeUpdate();


        PreparedStatement ps1 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_invoice_return ADD inv_description VARCHAR(250);");
        ps1.executeUpdate();


        PreparedStatement ps2 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_memorize_invoice ADD inv_description VARCHAR(250);");
        ps2.executeUpdate();
    }

}
