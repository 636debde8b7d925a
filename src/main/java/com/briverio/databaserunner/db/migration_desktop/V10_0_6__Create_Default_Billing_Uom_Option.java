/*
 * A Flyway Java migration that adds one VARCHAR(20) column to tbl_setting in a single-statement
 * batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the unit of measure that invoices bill in by default.
 */
public class V10_0_6__Create_Default_Billing_Uom_Option extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // No default is given, so settings rows written before this version hold NULL here and
        // readers must allow for it.
        stmt.addBatch("ALTER TABLE tbl_setting ADD billing_default_uom VARCHAR(20)");
        stmt.executeBatch();
    }
}
