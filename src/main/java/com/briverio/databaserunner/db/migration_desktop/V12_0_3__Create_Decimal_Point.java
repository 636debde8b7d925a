/*
 * Flyway migration that adds an integer decimal_point column to tbl_setting with default 2, so
 * existing settings rows take the value 2.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_3__Create_Decimal_Point extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD decimal_point integer DEFAULT 2;");
        ps.executeUpdate();
    }
}
