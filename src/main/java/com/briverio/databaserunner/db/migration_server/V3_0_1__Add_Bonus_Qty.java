/*
 * Adds a nullable double bonus_qty column to the invoice, invoice return, item-wise return and
 * memorized invoice detail tables, running all four ALTER TABLE statements as one batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1__Add_Bonus_Qty extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_invoice_detail ADD bonus_qty double;";
        stmt.addBatch(st1);

        String st2 = "ALTER TABLE tbl_invoice_return_detail ADD bonus_qty double;";
        stmt.addBatch(st2);

        String st5 = "ALTER TABLE tbl_item_wise_return_detail ADD bonus_qty double;";
        stmt.addBatch(st5);

        String st7 = "ALTER TABLE tbl_memorize_invoice_detail ADD bonus_qty double;";
        stmt.addBatch(st7);

        // If any ALTER fails, executeBatch throws and the exception leaves migrate, which fails
        // the migration.
        stmt.executeBatch();
    }
}
