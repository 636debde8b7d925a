/*
 * Adds an update_time TIMESTAMP column to tbl_sync_log, the one-column table that V1_0_6
 * recreated, so it holds last_updated_id and update_time.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_6__Create_Date_Time_In_Sync_Log_Table extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_sync_log ADD update_time TIMESTAMP");
        ps.execute();
    }
    
}
