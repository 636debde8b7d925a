/*
 * Flyway migration that adds a soft_version column of up to 30 characters to tbl_setting; existing
 * rows hold NULL, as no default is given.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_2__Create_Software_Version_Column_In_Setting extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD soft_version VARCHAR(30);");
        ps.executeUpdate();
    }
}
