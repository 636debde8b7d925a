/*
 * Adds fbr_token, a VARCHAR(100) column, to tbl_setting, next to the fbr_integration and
 * pos_reg_id settings from V5_0_8.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_1__Create_FBR_Token_Column_In_Setting extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD fbr_token VARCHAR(100);");
        ps.executeUpdate();
    }
    
}
