/*
 * Adds the boolean column show_unsaved_confirmation_alert to tbl_setting with default false, a
 * value that existing settings rows receive when the column is added.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_9__Add_Show_Unsaved_Confirmation_Alert_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_unsaved_confirmation_alert boolean DEFAULT false");

        stmt.executeBatch();
    }
}
