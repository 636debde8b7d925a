package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_6__Add_account_receivable_report_type_column_in_table_setting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Use a try-with-resources block to ensure the statement is always closed
        try (Statement stmt = context.getConnection().createStatement()) {

            // Step 1: Add the new column with a default value
            stmt.executeUpdate("ALTER TABLE tbl_setting ADD COLUMN account_receivable_report_type VARCHAR(100) DEFAULT 'Ask Every Time'");

            // Step 2: Explicitly update any rows that might still have a NULL value
            String updateSql = "UPDATE tbl_setting SET account_receivable_report_type = 'Ask Every Time' WHERE account_receivable_report_type IS NULL";
            stmt.executeUpdate(updateSql);
        }
    }
}
