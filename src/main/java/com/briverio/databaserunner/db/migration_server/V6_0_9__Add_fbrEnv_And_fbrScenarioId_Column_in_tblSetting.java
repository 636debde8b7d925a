/*
 * Adds two nullable text columns, fbr_scenario_id and fbr_environment, to tbl_setting with one
 * JDBC batch on the connection Flyway supplies; no default is given, so existing rows get NULL in
 * both.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_9__Add_fbrEnv_And_fbrScenarioId_Column_in_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN fbr_scenario_id VARCHAR(30)");
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN fbr_environment VARCHAR(100)");
        stmt.executeBatch();
    }
}
