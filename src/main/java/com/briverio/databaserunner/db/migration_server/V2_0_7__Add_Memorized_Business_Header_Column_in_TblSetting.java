/*
 * Adds a memorized_business_header column of up to 50 characters to tbl_setting.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_7__Add_Memorized_Business_Header_Column_in_TblSetting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();

            String st1 = "ALTER TABLE tbl_setting ADD memorized_business_header VARCHAR(50)";
            stmt.addBatch(st1);

            stmt.executeBatch();
        } catch (SQLException e) {
            // This migrate declares no checked exception, so an SQLException, for example because
            // the column already exists, is wrapped in a RuntimeException that fails the
            // migration.
            throw new RuntimeException(e);
        }
    }
}
