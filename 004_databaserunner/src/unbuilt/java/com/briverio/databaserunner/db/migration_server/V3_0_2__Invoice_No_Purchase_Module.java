/*
 * Flyway migration 3.0.2 adds a VARCHAR(100) invoice_no column to both tbl_purchase and
 * tbl_purchase_return, leaving it NULL on existing rows.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_2__Invoice_No_Purchase_Module extends BaseJavaMigration {

    Statement stm=null;

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement alterPurchaseTable = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase ADD invoice_no VARCHAR(100);");
        alterPurchaseTable.executeUpdate();

        // Runs after the tbl_purchase change; if this one fails, tbl_purchase already has
        // invoice_no and rerunning the first ALTER would fail too.
        PreparedStatement alterPurchaseReturnTable = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return ADD invoice_no VARCHAR(100);");
        alterPurchaseReturnTable.executeUpdate();


    }
}
