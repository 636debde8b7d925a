/*
 * Adds a sync_first text column to tbl_setting and creates tbl_sync_log, the table that the
 * triggers made by V2_0_8__Create_Database_Trigger write to. Its id is an identity key, so trigger
 * inserts leave it out, and those triggers order by it to find the latest entry.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_7__MigrateChanges extends BaseJavaMigration{
    Statement stm = null;
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sync_first VARCHAR(100);");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("CREATE TABLE tbl_sync_log (id INTEGER IDENTITY PRIMARY KEY, update_time TIMESTAMP, effected_table_name VARCHAR(120), effected_row_id INTEGER, operation VARCHAR(30), status VARCHAR(30));");
        ps1.executeUpdate();
    }
}
