/*
 * Adds soft_version, a VARCHAR(30) column, to tbl_setting with one prepared ALTER TABLE run
 * through executeUpdate.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_10__Create_Software_Version_Column_In_Setting extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD soft_version VARCHAR(30);");
        ps.executeUpdate();
    }
    
}
