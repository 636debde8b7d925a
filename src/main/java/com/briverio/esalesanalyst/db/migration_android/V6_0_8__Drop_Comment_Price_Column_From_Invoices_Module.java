/*
 * Drops the comment column from four detail tables, for invoices, invoice returns, item-wise
 * returns and memorized invoices, in one JDBC batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_8__Drop_Comment_Price_Column_From_Invoices_Module extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        Statement stmt1 = context.getConnection().createStatement();
        stmt1.addBatch("ALTER TABLE tbl_invoice_detail DROP COLUMN comment;");
        stmt1.addBatch("ALTER TABLE tbl_invoice_return_detail DROP COLUMN comment;");
        stmt1.addBatch("ALTER TABLE tbl_item_wise_return_detail DROP COLUMN comment;");
        stmt1.addBatch("ALTER TABLE tbl_memorize_invoice_detail DROP COLUMN comment;");
        // Any data in those columns is lost once the batch runs. The drops are sent in the order
        // they were added.
        stmt1.executeBatch();
    }
}
