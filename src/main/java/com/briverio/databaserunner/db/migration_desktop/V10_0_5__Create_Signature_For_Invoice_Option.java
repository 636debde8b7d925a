/*
 * A Flyway Java migration that adds one nullable BLOB column to tbl_expire_project in a
 * single-statement batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the signature image printed on invoices to tbl_expire_project.
 */
public class V10_0_5__Create_Signature_For_Invoice_Option extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        // The statement runs on the connection Flyway passes in the Context, the one this version
        // is applied on.
        stmt = context.getConnection().createStatement();
        // DEFAULT NULL leaves rows already in the table without a signature until one is stored.
        stmt.addBatch("ALTER TABLE tbl_expire_project ADD signature BLOB DEFAULT NULL");
        stmt.executeBatch();
    }
}
