/*
 * Turns on desktop_auto_sync and android_auto_sync for one tbl_setting row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_1__Auto_Sync_Data_Default_Store extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement statement = context.getConnection().createStatement();

        ResultSet rs2 = statement.executeQuery("SELECT id FROM tbl_setting");
        // Only the first id returned is updated, and other rows keep their flags. When the table
        // is empty, nothing changes.
        if (rs2.next()) {
            PreparedStatement ps = context.getConnection().prepareStatement("UPDATE tbl_setting SET desktop_auto_sync = ?, android_auto_sync = ? WHERE id = ?");
            ps.setBoolean(1, Boolean.TRUE);
            ps.setBoolean(2, Boolean.TRUE);
            ps.setInt(3, rs2.getInt("id"));
            ps.executeUpdate();
        }
    }

}
