/*
 * Drops three tbl_user_setting logging triggers, for delete, insert and update, by queuing each
 * DROP TRIGGER in one JDBC batch and running it when Flyway calls migrate.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_4__Drop_Triggers_tblUserSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("DROP TRIGGER tgr_tbl_user_setting_log_delete");
        stmt.addBatch("DROP TRIGGER tgr_tbl_user_setting_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_tbl_user_setting_log_update");
        // The statements run in the order they were added.
        stmt.executeBatch();
    }
}
