/*
 * Turns on both auto-sync flags in the settings table, going through the Connection helper instead
 * of the Flyway context connection. Flyway runs it after V3_0_1, which adds those columns.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_1__Auto_Sync_Data_Default_Store extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        ResultSet rs = Connection.csExecuteQuery("SELECT id FROM tbl_setting");
        // Only the first row returned is updated, and an empty table leaves everything unchanged.
        if (rs.next()) {
            PreparedStatement ps = Connection.prepareStatement("UPDATE tbl_setting SET desktop_auto_sync = ?, android_auto_sync = ? WHERE id = ?");
            ps.setBoolean(1, true);
            ps.setBoolean(2, true);
            ps.setInt(3, rs.getInt("id"));
            ps.executeUpdate();
        }

    }

}
