/*
 * Replaces the expiry_days column of tbl_setting with a text column expiry_status of up to 10
 * characters, removing and then recreating the table's insert, update and delete sync-log triggers
 * around the column change. Values in expiry_days are not copied, and expiry_status starts null on
 * every existing row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_8__Change_Expiry_Days_To_Expiry_Status_Column_Setting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // All three triggers must already exist, since DROP TRIGGER carries no IF EXISTS.
        PreparedStatement ps15 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_setting_log_insert;");
        ps15.executeUpdate();

        PreparedStatement ps16 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_setting_log_update;");
        ps16.executeUpdate();

        PreparedStatement ps17 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_setting_log_delete;");
        ps17.executeUpdate();

        PreparedStatement ps18 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting DROP COLUMN expiry_days;");
        ps18.executeUpdate();

        PreparedStatement ps19 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD expiry_status VarChar(10);");
        ps19.executeUpdate();

        // Each recreated trigger adds one TBL_SYNC_LOG row per affected tbl_setting row, marked
        // 'pending' with the current timestamp and the row's id.
        PreparedStatement ps20 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_setting_log_insert AFTER INSERT ON tbl_setting REFERENCING NEW ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('insert', 'pending', current_timestamp, 'tbl_setting', newrow.id);");
        ps20.executeUpdate();

        // Update and delete triggers read the old row through the alias newrow, so they log the id
        // as it stood before the change.
        PreparedStatement ps21 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_setting_log_update AFTER UPDATE ON tbl_setting REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('update', 'pending', current_timestamp, 'tbl_setting', newrow.id);");
        ps21.executeUpdate();

        PreparedStatement ps22 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_setting_log_delete AFTER DELETE ON tbl_setting REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('delete', 'pending', current_timestamp, 'tbl_setting', newrow.id);");
        ps22.executeUpdate();
    }
}
