/*
 * Adds a nullable VARCHAR(20) column prefix_mr_no to tbl_setting, left NULL on existing rows, and
 * gives it a column comment. Both statements are sent as one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_3__Add_Mr_No_Prefix_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN prefix_mr_no VARCHAR(20)");
        stmt.addBatch("COMMENT ON COLUMN tbl_setting.prefix_mr_no IS 'Prefix for MR # in Prescription Report'");
        stmt.executeBatch();
    }
}
