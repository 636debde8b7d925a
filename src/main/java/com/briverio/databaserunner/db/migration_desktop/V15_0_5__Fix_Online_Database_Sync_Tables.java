/*
 * Moves tbl_user_setting ids off zero and realigns the identity column. When any row has id 0,
 * every id is raised by one, and the identity then restarts just past the largest id.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_5__Fix_Online_Database_Sync_Tables extends BaseJavaMigration {
    
    @Override
    public void migrate(Context context) throws Exception {

        try(PreparedStatement selectStmt = context.getConnection().prepareStatement(
            "SELECT NULL FROM tbl_user_setting WHERE id = 0")){
            ResultSet rs = selectStmt.executeQuery();
            // Shifting all ids, not just row 0, keeps them distinct: ids 0 and 1 become 1 and 2.
            if(rs.next()){
                try(PreparedStatement updateStmt = context.getConnection().prepareStatement(
                    "UPDATE tbl_user_setting SET id = id + 1")){
                    updateStmt.executeUpdate();
                }
            }
        }

        try(Statement stmt = context.getConnection().createStatement()){
            // The identity restarts after the highest id, so new rows never get id 0 or an existing id.
            ResultSet maxRs = stmt.executeQuery("SELECT COALESCE(MAX(id), 0) + 1 FROM tbl_user_setting");
            // COALESCE makes an empty table restart at 1, and this aggregate always returns
            // exactly one row.
            maxRs.next();
            long nextId = maxRs.getLong(1);
            stmt.execute("ALTER TABLE tbl_user_setting ALTER COLUMN id RESTART WITH " + nextId);
        }
    }
}
