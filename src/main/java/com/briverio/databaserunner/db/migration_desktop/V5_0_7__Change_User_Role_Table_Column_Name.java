/*
 * Renames the add, delete and view columns of tbl_user_role to add_row, delete_row and view_row,
 * with the table's three sync-log triggers removed while the renames run. The triggers are dropped
 * first, the columns renamed, then the triggers recreated under the same names, each writing one
 * TBL_SYNC_LOG row per affected row. Each statement runs separately on the migration connection,
 * so a failure stops the steps after it.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_7__Change_User_Role_Table_Column_Name extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // DROP TRIGGER names each trigger without IF EXISTS, so the migration fails if any of them
        // is absent.
        PreparedStatement ps15 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_user_role_log_insert ");
        ps15.executeUpdate();

        PreparedStatement ps16 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_user_role_log_delete  ");
        ps16.executeUpdate();

        PreparedStatement ps17 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_user_role_log_update   ");
        ps17.executeUpdate();

        // After these renames the old column names no longer exist on tbl_user_role.
        PreparedStatement ps18 = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role ALTER COLUMN add RENAME TO add_row;");
        ps18.executeUpdate();

        PreparedStatement ps20 = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role ALTER COLUMN delete RENAME TO delete_row;");
        ps20.executeUpdate();

        PreparedStatement ps22 = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role ALTER COLUMN view RENAME TO view_row;");
        ps22.executeUpdate();

        PreparedStatement ps23 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_user_role_log_insert AFTER INSERT ON tbl_user_role REFERENCING NEW ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('insert', 'pending', current_timestamp, 'tbl_user_role', newrow.id);");
        ps23.executeUpdate();

        // The update trigger binds the old row under the alias newrow, so the logged id is the id
        // before the update.
        PreparedStatement ps24 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_user_role_log_update AFTER UPDATE ON tbl_user_role REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('update', 'pending', current_timestamp, 'tbl_user_role', newrow.id);");
        ps24.executeUpdate();

        PreparedStatement ps25 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_user_role_log_delete AFTER DELETE ON tbl_user_role REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('delete', 'pending', current_timestamp, 'tbl_user_role', newrow.id);");
        ps25.executeUpdate();
    }
}
