/*
 * Adds five boolean columns to tbl_setting in one batch, all defaulting to TRUE: show_discount,
 * plus four show_invoice_ flags for discount, charges, tax and previous balance. Version 12.0.2
 * later drops show_discount and recreates it as text, so its boolean value does not carry over.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_3__Add_Item_wise_and_Invoice_wise_setting_checks_columns_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_discount BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_discount BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_charges BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_tax BOOLEAN DEFAULT TRUE");

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_invoice_previous_balance BOOLEAN DEFAULT TRUE");

        stmt.executeBatch();
    }

}
