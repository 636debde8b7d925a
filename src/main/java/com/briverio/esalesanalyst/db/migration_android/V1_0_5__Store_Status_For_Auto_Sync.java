/*
 * Adds two nullable BOOLEAN columns to tbl_setting, desktop_auto_sync and then android_auto_sync,
 * each ALTER running at once before the next is prepared; existing rows get NULL since no default
 * is given.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_5__Store_Status_For_Auto_Sync extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {        
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD desktop_auto_sync BOOLEAN;");
        ps.executeUpdate();
        
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD android_auto_sync BOOLEAN;");
        ps1.executeUpdate();
    }
    
}
