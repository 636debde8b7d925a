/*
 * Flyway migration that adds a nullable DOUBLE discount column to the invoice detail, invoice
 * return detail and memorized invoice detail tables. It runs one ALTER per table, in sequence, on
 * the context connection.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_6__Create_Item_Discount_Column_Invoice_Module extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_invoice_detail ADD discount DOUBLE;");
        // An exception here ends migrate before the later tables are altered.
        ps.executeUpdate();


        PreparedStatement ps1 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_invoice_return_detail ADD discount DOUBLE;");
        ps1.executeUpdate();


        PreparedStatement ps2 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ADD discount DOUBLE;");
        ps2.executeUpdate();
    }
}
