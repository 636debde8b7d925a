/*
 * Adds a bonus_qty double column to the invoice, invoice return, item-wise return and memorized
 * invoice detail tables. The four ALTERs go out as one batch through a Statement held in a field.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_7__Add_Bonus_Qty extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_invoice_detail ADD bonus_qty double;");
        stmt.addBatch("ALTER TABLE tbl_invoice_return_detail ADD bonus_qty double;");
        stmt.addBatch("ALTER TABLE tbl_item_wise_return_detail ADD bonus_qty double;");
        stmt.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD bonus_qty double;");

        stmt.executeBatch();
    }
}
