package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the stock value of each stock row and the advance payment of the order a purchase was
 * received against.
 */
public class V4_0_2__Create_Balance_And_Adv_Payment_Column extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Both columns start NULL. balance is not computed from existing stock here, so old rows
        // stay empty until something writes them.
        stmt.addBatch("ALTER TABLE tbl_stock ADD balance DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_purchase ADD adv_payment DOUBLE");
        stmt.executeBatch();
    }
}
