/*
 * Flyway migration that adds a DOUBLE balance column to tbl_stock and an adv_payment column to
 * tbl_purchase, queuing both ALTERs in one batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_6__Create_Balance_And_Adv_Payment_Column extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_stock ADD COLUMN balance DOUBLE");
        // Neither ALTER reaches the database until executeBatch, which sends them in the order
        // they were added.
        stmt.addBatch("ALTER TABLE tbl_purchase ADD COLUMN adv_payment double");
        stmt.executeBatch();
    }

}
