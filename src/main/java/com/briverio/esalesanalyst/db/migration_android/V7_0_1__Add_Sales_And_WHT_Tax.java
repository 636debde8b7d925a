/*
 * Adds sales_tax and wht_tax double columns to the detail tables for purchases, purchase returns
 * and item purchase returns, as six ALTERs sent in one JDBC batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_1__Add_Sales_And_WHT_Tax extends BaseJavaMigration {

    /**
     * Kept as a field, but assigned anew at the start of each migrate call.
     */
    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD wht_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD wht_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD wht_tax double;");

        // Existing rows get NULL in all six new columns because no default is set.
        stmt.executeBatch();
    }
}
