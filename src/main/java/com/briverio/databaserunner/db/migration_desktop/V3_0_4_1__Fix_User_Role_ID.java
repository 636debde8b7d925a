/*
 * Renumbers tbl_user_role ids 1, 2, 3 and so on, in the order the query returns the rows, ahead of
 * the primary key that V3_0_5 puts on id.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_4_1__Fix_User_Role_ID extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        int id = 0;
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user_role");
        while (rs.next()) {
            id++;
            // The filter on old id, user_id and module_name narrows each update to rows like the
            // one just read. For example, read ids 7, 7, 12 become 1, 2, 3.
            PreparedStatement ps = context.getConnection().prepareStatement("UPDATE tbl_user_role SET id = " + id + " WHERE id = " + rs.getInt("id") + " and user_id = '" + rs.getString("user_id") + "' and module_name = '" + rs.getString("module_name") + "'");
            ps.executeUpdate();
        }

    }
}
