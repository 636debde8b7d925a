/*
 * Overwrites search_method on the first tbl_setting row with "Smart (Random) Search", relying on
 * the column added at version 6.0.4, which Flyway applies first.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_5__Change_Smart_Search_T_Smart_Random_Search extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        ResultSet rs = Connection.csExecuteQuery("SELECT id FROM tbl_setting");
        // Only one row is touched even if the query returns several, and an empty table leaves
        // nothing changed.
        if (rs.next()) {
            PreparedStatement ps = Connection.prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
            ps.setString(1, "Smart (Random) Search");
            ps.setInt(2, rs.getInt("id"));
            ps.executeUpdate();
        }
    }
}
