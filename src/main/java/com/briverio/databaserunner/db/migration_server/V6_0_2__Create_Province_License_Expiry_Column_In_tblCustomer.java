package com.briverio.databaserunner.db.migration_server;

import java.sql.Connection;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds three VARCHAR(100) columns, province, license and expiry, to tbl_customer in one batch; the
 * try-with-resources block closes the statement once the batch finishes or throws.
 */
public class V6_0_2__Create_Province_License_Expiry_Column_In_tblCustomer extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();
        
        // Alter table to add columns
        try (Statement stmt = connection.createStatement()) {
            stmt.addBatch("ALTER TABLE tbl_customer ADD province VARCHAR(100)");
            stmt.addBatch("ALTER TABLE tbl_customer ADD license VARCHAR(100)");
            // expiry is stored as text rather than as a date type, so any date format is kept
            // exactly as written.
            stmt.addBatch("ALTER TABLE tbl_customer ADD expiry VARCHAR(100)");
            stmt.executeBatch();
        }
    }
}
