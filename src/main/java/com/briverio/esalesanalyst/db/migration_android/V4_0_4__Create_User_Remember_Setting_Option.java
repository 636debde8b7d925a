/*
 * Adds the boolean column u_remember to tbl_setting with a single ALTER TABLE; existing rows get
 * no value in it.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_4__Create_User_Remember_Setting_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD u_remember boolean");
        ps.execute();
    }
    
}
