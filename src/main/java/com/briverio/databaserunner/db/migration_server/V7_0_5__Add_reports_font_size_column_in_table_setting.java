/*
 * Adds reports_font_size to tbl_setting as a NOT NULL FLOAT defaulting to 10, so every existing
 * row takes 10 and later inserts may omit it.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_5__Add_reports_font_size_column_in_table_setting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.executeUpdate("ALTER TABLE tbl_setting ADD reports_font_size FLOAT NOT NULL DEFAULT 10");

    }
}
