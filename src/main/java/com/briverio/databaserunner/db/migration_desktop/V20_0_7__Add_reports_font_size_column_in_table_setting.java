/*
 * Adds a reports_font_size FLOAT column defaulting to 10 to tbl_setting.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V20_0_7__Add_reports_font_size_column_in_table_setting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        // The statement is kept in a field and used once. Any SQL error, such as the column
        // already existing, propagates and fails the migration.
        stmt = context.getConnection().createStatement();
        stmt.executeUpdate(
                "ALTER TABLE tbl_setting ADD COLUMN reports_font_size FLOAT DEFAULT 10");
    }
}
