/*
 * Adds a nullable search_method column to tbl_setting and fills it with "Smart Search" on the
 * first row the id query returns; Flyway takes version 6.0.4 and its description from the class
 * name.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_4__Search_Method extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement insertUserSettingDatabaseTable = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD search_method VARCHAR(100);");
        insertUserSettingDatabaseTable.executeUpdate();

        // The update goes through the Connection helper rather than the migration context, and if
        // tbl_setting is empty nothing is set.
        ResultSet rs = Connection.csExecuteQuery("SELECT id FROM tbl_setting");
        if (rs.next()) {
            PreparedStatement ps = Connection.prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
            ps.setString(1, "Smart Search");
            ps.setInt(2, rs.getInt("id"));
            ps.executeUpdate();
        }
    }
}
