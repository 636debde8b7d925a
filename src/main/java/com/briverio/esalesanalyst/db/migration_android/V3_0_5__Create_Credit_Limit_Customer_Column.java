/*
 * Adds a DOUBLE credit_limit column to tbl_customer through a one-statement batch. No default is
 * set, so existing customers get NULL.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a credit limit to each customer.
 */
public class V3_0_5__Create_Credit_Limit_Customer_Column extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_customer ADD credit_limit DOUBLE");
        stmt.executeBatch();
    }
}
