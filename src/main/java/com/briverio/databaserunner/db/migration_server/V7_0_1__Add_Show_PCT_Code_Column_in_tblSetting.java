/*
 * Adds the boolean column show_pct_code to tbl_setting with default TRUE, so existing rows and
 * inserts that omit it read TRUE; the single ALTER is sent as a one-item batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_1__Add_Show_PCT_Code_Column_in_tblSetting extends BaseJavaMigration{

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN show_pct_code BOOLEAN DEFAULT TRUE");
        stmt.executeBatch();
    }
}
