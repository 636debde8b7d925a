/*
 * Adds a nullable INTEGER overdue_days column to tbl_setting in a single ALTER statement run on
 * the migration's connection.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_6__Add_Overdue_Days_Column extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD overdue_days INTEGER;");
        ps1.executeUpdate();
    }
}
