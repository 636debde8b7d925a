/*
 * Drops the three sync-log triggers, for delete, insert and update, that were created on the user
 * setting table.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5__Drop_Triggers_tblUserSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "DROP TRIGGER tgr_user_setting_log_delete";
        stmt.addBatch(st1);

        String st2 = "DROP TRIGGER tgr_user_setting_log_insert";
        stmt.addBatch(st2);

        String st3 = "DROP TRIGGER tgr_user_setting_log_update";
        stmt.addBatch(st3);

        // DROP TRIGGER is used without IF EXISTS, so if any of the three triggers is missing,
        // executeBatch throws and the migration fails.
        stmt.executeBatch();
    }
}
