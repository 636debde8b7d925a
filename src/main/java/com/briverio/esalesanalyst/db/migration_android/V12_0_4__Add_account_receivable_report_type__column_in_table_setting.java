/*
 * Adds account_receivable_report_type to tbl_setting as a VARCHAR(100) defaulting to 'Ask Every
 * Time', then sets that same value on any row that is still NULL. The statement is closed by
 * try-with-resources.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_4__Add_account_receivable_report_type__column_in_table_setting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        try (Statement stmt = context.getConnection().createStatement()) {

            stmt.executeUpdate(
                    "ALTER TABLE tbl_setting " +
                            "ADD COLUMN account_receivable_report_type VARCHAR(100) " +
                            "DEFAULT 'Ask Every Time'"
            );

            // This must run after the ADD so that the column exists. It fills any row the default
            // left NULL and leaves non-NULL values alone.
            stmt.executeUpdate(
                    "UPDATE tbl_setting " +
                            "SET account_receivable_report_type = 'Ask Every Time' " +
                            "WHERE account_receivable_report_type IS NULL"
            );
        }
    }
}
