/*
 * Switches desktop auto-sync off in the settings row, reversing the true that V3_0_1_1 stored for
 * the desktop flag only.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_6__Auo_Sync_Data_False extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        ResultSet rs = Connection.csExecuteQuery("SELECT id FROM tbl_setting");
        if (rs.next()) {
            // android_auto_sync is not touched, so it keeps whatever earlier migrations stored.
            // Only the first row is updated.
            PreparedStatement ps = Connection.prepareStatement("UPDATE tbl_setting SET desktop_auto_sync = ? WHERE id = ?");
            ps.setBoolean(1, false);
            ps.setInt(2, rs.getInt("id"));
            ps.executeUpdate();
        }

    }

}
