/*
 * Flyway migration that adds an fbr_token column of up to 100 characters to tbl_setting; existing
 * rows hold NULL, as no default is given.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_3__Create_FBR_Token_Column_In_Setting extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD fbr_token VARCHAR(100);");
        ps.executeUpdate();
    }

}
