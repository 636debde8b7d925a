package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds five boolean columns to tbl_setting: show_discount plus four show_invoice_* flags for
 * discount, charges, tax and previous balance. Every column defaults to true, so existing settings
 * rows start with all five set.
 */
public class V6_0_4__Add_Item_wise_and_Invoice_wise_setting_checks_columns_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_discount boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_discount boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_charges boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_tax boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_previous_balance boolean DEFAULT true");

        // All five ALTER statements go out together in the order queued; a failure on one column
        // stops the migration through the propagated exception.
        stmt.executeBatch();
    }
}
