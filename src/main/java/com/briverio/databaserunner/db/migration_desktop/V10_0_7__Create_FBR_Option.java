package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * FBR integration: the settings get the on/off switch and the POS registration id, and invoices,
 * invoice returns and item-wise returns the invoice number FBR gives them.
 */
public class V10_0_7__Create_FBR_Option extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD fbr_integration BOOLEAN");
        stmt.addBatch("ALTER TABLE tbl_setting ADD pos_reg_id VARCHAR(30)");
        stmt.addBatch("ALTER TABLE tbl_invoice ADD fbr_invoice_no VARCHAR(100)");
        stmt.addBatch("ALTER TABLE tbl_item_wise_return ADD fbr_invoice_no VARCHAR(100)");
        stmt.addBatch("ALTER TABLE tbl_invoice_return ADD fbr_invoice_no VARCHAR(100)");
        // The five ALTERs run in the order added. If one fails, executeBatch throws and this
        // migration fails.
        stmt.executeBatch();
    }
}
