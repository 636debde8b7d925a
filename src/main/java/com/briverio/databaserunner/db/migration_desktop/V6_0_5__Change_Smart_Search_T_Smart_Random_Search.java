/*
 * Changes search_method to 'Smart (Random) Search' on one tbl_setting row.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_5__Change_Smart_Search_T_Smart_Random_Search extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        ResultSet rs2 = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_setting");
        // Only the first id returned is changed, whatever search_method it held before. With no
        // rows, nothing happens.
        if (rs2.next()) {
            PreparedStatement ps1 = context.getConnection().prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
            ps1.setString(1, "Smart (Random) Search");
            ps1.setInt(2, rs2.getInt("id"));
            ps1.executeUpdate();
        }
    }

}
