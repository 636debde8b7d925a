/*
 * Adds a search_method column to tbl_setting and sets it to 'Smart Search' on one row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_4__Search_Method extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // The ALTER goes through a PreparedStatement with no parameters. If the column already
        // exists, the migration fails.
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD search_method VARCHAR(100);");
        ps.executeUpdate();

        ResultSet rs2 = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_setting");
        // Only the first id returned is set. Other rows keep NULL, and on an empty table nothing
        // is updated.
        if (rs2.next()) {
            PreparedStatement ps1 = context.getConnection().prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
            ps1.setString(1, "Smart Search");
            ps1.setInt(2, rs2.getInt("id"));
            ps1.executeUpdate();
        }
    }

}
