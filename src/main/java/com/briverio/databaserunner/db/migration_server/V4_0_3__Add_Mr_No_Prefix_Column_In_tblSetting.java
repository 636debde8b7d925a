/*
 * Adds the column prefix_mr_no to tbl_setting as VARCHAR(20) with a column comment, in a
 * one-statement batch; with no default given, existing settings rows get NULL.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_3__Add_Mr_No_Prefix_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN prefix_mr_no VARCHAR(20) COMMENT 'Prefix for MR # in Prescription Report'");

        stmt.executeBatch();
    }
}
