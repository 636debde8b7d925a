/*
 * Adds a nullable DOUBLE mrp column to four detail tables: tbl_invoice_detail,
 * tbl_invoice_return_detail, tbl_item_wise_return_detail and tbl_memorize_invoice_detail. This
 * matches the mrp column that 11.0.5 put on tbl_price_list, and existing rows get NULL in it.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_6__Add_MRP_column_in_All_Invoices_tables extends BaseJavaMigration {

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
