/*
 * Adds inv_description, a VARCHAR(250), to tbl_invoice, tbl_invoice_return and
 * tbl_memorize_invoice in one batch, with the same type and length in each table. Existing rows
 * get NULL.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a description of up to 250 characters to invoices, invoice returns and memorized invoices.
 */
public class V3_0_6__Create_Description_Column_In_Invoice extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_invoice ADD inv_description VARCHAR(250)");
        stmt.addBatch("ALTER TABLE tbl_invoice_return ADD inv_description VARCHAR(250)");
        stmt.addBatch("ALTER TABLE tbl_memorize_invoice ADD inv_description VARCHAR(250)");
        stmt.executeBatch();
    }
}
