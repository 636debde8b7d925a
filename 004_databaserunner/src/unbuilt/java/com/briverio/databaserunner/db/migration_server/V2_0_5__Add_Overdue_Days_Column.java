/*
 * Flyway migration 2.0.5 adds an INTEGER overdue_days column to tbl_setting, and existing rows get
 * NULL there.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_5__Add_Overdue_Days_Column extends BaseJavaMigration {
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        // Without IF NOT EXISTS this ALTER fails if the column is already present.
        PreparedStatement addSettingCol = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD overdue_days INTEGER;");
        addSettingCol.executeUpdate();

    }
}
