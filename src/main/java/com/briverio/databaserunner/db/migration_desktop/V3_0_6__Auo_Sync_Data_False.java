/*
 * Turns off desktop_auto_sync on one tbl_setting row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_6__Auo_Sync_Data_False extends BaseJavaMigration {

    @Override

    public void migrate(Context context) throws Exception {
        ResultSet rs2 = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_setting");
        // Only the first id the query returns is changed. With no rows, the update is skipped.
        if (rs2.next()) {
            PreparedStatement ps = context.getConnection().prepareStatement("UPDATE tbl_setting SET desktop_auto_sync = ? WHERE id = ?");
            ps.setBoolean(1, Boolean.FALSE);
            ps.setInt(2, rs2.getInt("id"));
            ps.executeUpdate();
        }
    }

}
