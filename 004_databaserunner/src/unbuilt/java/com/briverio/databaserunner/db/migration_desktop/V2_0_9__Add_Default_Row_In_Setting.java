/*
 * Seeds tbl_setting with one default row, whose id comes from SQL.getIncId and whose language is
 * English, but only when the table is empty, so an existing settings row is left as it is.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;
import com.briverio.databaserunner.db.desktop.SQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_9__Add_Default_Row_In_Setting  extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        SQL sql = new SQL();
        
        ResultSet rs2 = Connection.csExecuteQuery("Select null from tbl_setting");
        // next() returning false means the query found no rows; the select list is only null
        // because the check needs to know whether a row exists, not what it holds.
        if (!rs2.next()) {
            int settingId = sql.getIncId("tbl_setting");

            PreparedStatement ps = Connection.prepareStatement("INSERT INTO tbl_setting(id, lang) VALUES (?,?)");

            ps.setInt(1, settingId);
            ps.setString(2, "English");

            ps.executeUpdate();
            ps.getConnection().close();
        }
    }
    
}
