/*
 * Adds two nullable tbl_setting columns, fbr_scenario_id VARCHAR(30) and fbr_environment
 * VARCHAR(100), in one batch run in order. Neither has a default, so existing rows get NULL.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V20_0_2__Add_fbrEnv_And_fbrScenarioId_Column_in_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN fbr_scenario_id VARCHAR(30)");

        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN fbr_environment VARCHAR(100)");

        stmt.executeBatch();
    }

}
