/*
 * Adds a DOUBLE tax column to five tables, the two purchase tables first and then tbl_invoice,
 * tbl_invoice_return and tbl_memorize_invoice, executing each ALTER before the next is prepared.
 * Existing rows get NULL, and because the type is binary floating point, amounts like 0.1 are held
 * only approximately.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_3__Create_Tax_Purchase_Invoice extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase ADD tax DOUBLE;");
        ps.executeUpdate();

        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return ADD tax DOUBLE;");
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD tax DOUBLE;");
        ps2.executeUpdate();

        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD tax DOUBLE;");
        ps3.executeUpdate();

        PreparedStatement ps4 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice ADD tax DOUBLE;");
        ps4.executeUpdate();

    }

}
