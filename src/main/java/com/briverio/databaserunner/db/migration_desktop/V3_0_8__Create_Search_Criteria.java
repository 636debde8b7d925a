/*
 * Adds a nullable VARCHAR(100) search_criteria column to tbl_setting, and existing rows hold NULL
 * until a value is written.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8__Create_Search_Criteria extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        PreparedStatement ps;
        ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD search_criteria VARCHAR(100);");
        ps.executeUpdate();
    }
}
