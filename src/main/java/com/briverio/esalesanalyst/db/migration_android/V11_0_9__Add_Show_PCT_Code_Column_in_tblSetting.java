/*
 * Adds a show_pct_code boolean column to tbl_setting with a default of TRUE, sent as a
 * one-statement batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_9__Add_Show_PCT_Code_Column_in_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN show_pct_code BOOLEAN DEFAULT TRUE");

        stmt.executeBatch();
    }

}
