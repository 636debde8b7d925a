/*
 * Adds a show_batch_no boolean to tbl_setting. It defaults to true, so existing settings rows
 * start with the batch number shown.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_3__Add_Show_BatchNo_Report_Column extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_setting ADD show_batch_no boolean DEFAULT true";
        stmt.addBatch(st1);

        stmt.executeBatch();
    }
}
