/*
 * Adds nullable double columns sales_tax and wht_tax to tbl_purchase_detail,
 * tbl_purchase_return_detail and tbl_purchase_item_return_detail, queuing all six ALTER statements
 * on one statement.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_6__Add_Sales_And_WHT_Tax extends BaseJavaMigration {

    private Statement stmt;

    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ADD wht_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ADD wht_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD sales_tax double;");
        stmt.addBatch("ALTER TABLE tbl_purchase_item_return_detail ADD wht_tax double;");
        // All six ALTERs run only here, in one batch; if any fails, the SQLException propagates
        // out of migrate and the migration fails.
        stmt.executeBatch();
    }

}
