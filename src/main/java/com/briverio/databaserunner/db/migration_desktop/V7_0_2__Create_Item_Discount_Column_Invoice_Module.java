/*
 * A Flyway Java migration that adds a DOUBLE discount column to three detail tables, sent to the
 * database as one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the item-wise discount (in percent) to the invoice, invoice return and memorized invoice
 * lines.
 */
public class V7_0_2__Create_Item_Discount_Column_Invoice_Module extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // The three ALTERs are only queued by addBatch and run together at executeBatch. Existing
        // lines get NULL rather than 0, so code that sums discounts must handle NULL.
        stmt.addBatch("ALTER TABLE tbl_invoice_detail ADD discount DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_invoice_return_detail ADD discount DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD discount DOUBLE");
        stmt.executeBatch();
    }
}
