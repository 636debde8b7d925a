/*
 * Adds a DOUBLE tax column to five tables: tbl_purchase, tbl_purchase_return, tbl_invoice,
 * tbl_invoice_return and tbl_memorize_invoice. Existing rows get NULL, not 0, so SQL sums over tax
 * skip them.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_3__Create_Tax_Purchase_Invoice extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
               // DOUBLE is binary floating point, so a tax of 0.1 is stored as an approximation.
               PreparedStatement alterPurchaseTable = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase ADD tax DOUBLE;");
        alterPurchaseTable.executeUpdate();

        PreparedStatement alterPurchaseReturnTable = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return ADD tax DOUBLE;");
        alterPurchaseReturnTable.executeUpdate();

        PreparedStatement alterInvoiceTable = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD tax DOUBLE;");
        alterInvoiceTable.executeUpdate();

        PreparedStatement alterInvoiceReturnTable = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD tax DOUBLE;");
        alterInvoiceReturnTable.executeUpdate();

        // The ALTERs run in sequence and MySQL DDL is not rolled back, so a failure here leaves
        // the four earlier columns in place.
        PreparedStatement alterMemorizeInvoiceTable = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice ADD tax DOUBLE;");
        alterMemorizeInvoiceTable.executeUpdate();


    }
}
