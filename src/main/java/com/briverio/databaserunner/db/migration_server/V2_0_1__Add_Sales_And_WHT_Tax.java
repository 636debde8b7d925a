/*
 * Adds nullable double sales_tax and wht_tax columns to three purchase detail tables, reusing one
 * Statement for three two-statement batches.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_1__Add_Sales_And_WHT_Tax extends BaseJavaMigration
{
    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception
    {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD sales_tax double");
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD wht_tax double");
        
        // executeBatch leaves the Statement's batch empty when it returns. The next addBatch calls
        // therefore start a fresh batch, and earlier ALTERs are not sent twice.
        stmt.executeBatch();
        
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD sales_tax double");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD wht_tax double");
        
        stmt.executeBatch();
        
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD sales_tax double");
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD wht_tax double");

        stmt.executeBatch();

    }
}
