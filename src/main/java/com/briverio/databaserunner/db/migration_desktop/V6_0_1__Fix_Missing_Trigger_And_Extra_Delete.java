/*
 * Drops three triggers named tgr_update_sync_log_insert_user, _update_user and _delete_user, then
 * creates insert, update and delete sync-log triggers on tbl_user_setting in the same form as the
 * other tables' log triggers. Drops come first, and each fails if its trigger is absent, stopping
 * the migration before any trigger is created.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_1__Fix_Missing_Trigger_And_Extra_Delete extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps14 = context.getConnection().prepareStatement("DROP TRIGGER tgr_update_sync_log_insert_user");
        ps14.executeUpdate();

        PreparedStatement ps15 = context.getConnection().prepareStatement("DROP TRIGGER tgr_update_sync_log_update_user");
        ps15.executeUpdate();

        PreparedStatement ps16 = context.getConnection().prepareStatement("DROP TRIGGER tgr_update_sync_log_delete_user");
        ps16.executeUpdate();

        // Each trigger writes one TBL_SYNC_LOG row per affected tbl_user_setting row, with the
        // operation name, status 'pending', the current timestamp and the row's id.
        PreparedStatement ps17 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_user_setting_log_insert AFTER INSERT ON tbl_user_setting REFERENCING NEW ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('insert', 'pending', current_timestamp, 'tbl_user_setting', newrow.id);");
        ps17.executeUpdate();

        // Update and delete triggers alias the old row as newrow, so the logged id is the one
        // before the change.
        PreparedStatement ps18 = context.getConnection().                    prepareStatement("CREATE TRIGGER tgr_tbl_user_setting_log_update AFTER UPDATE ON tbl_user_setting REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('update', 'pending', current_timestamp, 'tbl_user_setting', newrow.id);");
        ps18.executeUpdate();

        PreparedStatement ps19 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_user_setting_log_delete AFTER DELETE ON tbl_user_setting REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('delete', 'pending', current_timestamp, 'tbl_user_setting', newrow.id);");
        ps19.executeUpdate();
    }
}
