/*
 * Adds a show_batch_no boolean to tbl_setting through a one-statement batch on a Statement held in
 * a field; its DEFAULT true applies to rows given no value.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_9__Add_Show_BatchNo_Report_Column extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_batch_no boolean DEFAULT true");

        stmt.executeBatch();
    }
}
