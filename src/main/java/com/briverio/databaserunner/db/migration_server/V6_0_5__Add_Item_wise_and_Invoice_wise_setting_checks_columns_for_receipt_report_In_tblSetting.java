package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds five boolean columns to tbl_setting whose names are the V6_0_4 flag names with a _receipt
 * suffix. Each defaults to true, so existing settings rows start with all five set, and the batch
 * fails on any name that already exists.
 */
public class V6_0_5__Add_Item_wise_and_Invoice_wise_setting_checks_columns_for_receipt_report_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_discount_receipt boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_discount_receipt boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_charges_receipt boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_tax_receipt boolean DEFAULT true");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_previous_balance_receipt boolean DEFAULT true");

        stmt.executeBatch();
    }
}
