package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a DOUBLE mrp column to four detail tables: tbl_invoice_detail, tbl_invoice_return_detail,
 * tbl_item_wise_return_detail and tbl_memorize_invoice_detail. All four tables must exist, or the
 * batch fails at the missing one.
 */
public class V6_0_7__Add_MRP_column_in_All_Invoices_tables extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_invoice_detail ADD mrp DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_invoice_return_detail ADD mrp DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_item_wise_return_detail ADD mrp DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD mrp DOUBLE");

        stmt.executeBatch();
    }
}
