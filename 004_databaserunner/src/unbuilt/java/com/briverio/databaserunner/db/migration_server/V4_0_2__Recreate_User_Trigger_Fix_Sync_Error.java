/*
 * Drops and recreates tgr_user_log_update as Flyway version 4.0.2, so that each row updated in
 * tbl_user inserts one tbl_sync_log entry with the current time, 'tbl_user', the row's old id and
 * 'update'.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_2__Recreate_User_Trigger_Fix_Sync_Error extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Without IF EXISTS, the migration fails if the trigger is missing.
        PreparedStatement ps = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_user_log_update;"
        );
        ps.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_user_log_update AFTER update ON tbl_user " +
                        " FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_user', OLD.id, 'update')"
        );
        ps2.executeUpdate();
    }
}
