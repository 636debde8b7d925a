/*
 * Renames tbl_setting's expiry_days column to expiry_status, now VarChar(10), between dropping and
 * recreating its three sync-log triggers. The recreated triggers have the same shape as the other
 * logging triggers here: one tbl_sync_log row per affected setting row, holding the timestamp, the
 * table name, the row id and the operation.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_10__Change_Expiry_Days_To_Expiry_Status_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // None of these DROPs use IF EXISTS; a missing trigger stops the migration before the
        // rename runs.
        PreparedStatement dropSettingTriggerStatementInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_setting_log_insert;");
        dropSettingTriggerStatementInsert.executeUpdate();

        PreparedStatement dropSettingTriggerStatementDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_setting_log_delete;");
        dropSettingTriggerStatementDelete.executeUpdate();

        PreparedStatement dropSettingTriggerStatementUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_setting_log_update;");
        dropSettingTriggerStatementUpdate.executeUpdate();

        // CHANGE renames and retypes in one statement, and existing expiry_days values are
        // converted to VarChar(10) text.
        PreparedStatement alterSettingColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_setting CHANGE expiry_days expiry_status VarChar(10);");
        alterSettingColumn.executeUpdate();

        // The triggers are recreated only after the rename, so they are defined against the final
        // table shape.
        PreparedStatement addTriggerStatementInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_setting_log_insert AFTER INSERT ON tbl_setting FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_setting', NEW.id, 'insert');");
        addTriggerStatementInsert.executeUpdate();

        PreparedStatement addTriggerStatementDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_setting_log_delete AFTER DELETE ON tbl_setting FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_setting', OLD.id, 'delete');");
        addTriggerStatementDelete.executeUpdate();

        PreparedStatement addTriggerStatementUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_setting_log_update AFTER UPDATE ON tbl_setting FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_setting', OLD.id, 'update');");
        addTriggerStatementUpdate.executeUpdate();
    }
}
