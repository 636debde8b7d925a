/*
 * Inserts a tbl_setting row with lang 'English' when the table has no rows, and leaves existing
 * rows alone.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.SQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_9__Add_Default_Row_In_Setting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        SQL sql = new SQL();

        // Selecting null only tests whether any row exists. No column values are read.
        ResultSet rs2 = context.getConnection().createStatement().executeQuery("Select null from tbl_setting");
        if (!rs2.next()) {
            // The new row's id comes from getIncId on the desktop SQL helper, called with
            // tbl_setting.
            int settingId = sql.getIncId("tbl_setting");
            PreparedStatement ps = context.getConnection().prepareStatement("INSERT INTO tbl_setting(id, lang) VALUES (?,?)");
            ps.setInt(1, settingId);
            ps.setString(2, "English");
            ps.executeUpdate();
        }
    }

}
