/*
 * Adds the receipt counterparts of the 11.0.3 flags to tbl_setting: five booleans with a _receipt
 * suffix, each defaulting to TRUE, in one batch. Version 12.0.2 later replaces
 * show_discount_receipt with a VARCHAR(100) column, and 12.0.5 fills that column with 'Show When
 * Used'.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_4__Add_Item_wise_and_Invoice_wise_setting_columns_for_receipt_report_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_discount_receipt BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_discount_receipt BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_charges_receipt BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_tax_receipt BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_previous_balance_receipt BOOLEAN DEFAULT TRUE");

        stmt.executeBatch();
    }

}
