/*
 * Adds a BOOLEAN inv_note_status column to tbl_setting, naming the public schema explicitly;
 * existing rows hold null in it until it is set.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_3__Setting_Migration extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE public.tbl_setting ADD inv_note_status BOOLEAN;");
        ps1.executeUpdate();
    }
}
