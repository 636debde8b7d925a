/*
 * Flyway migration 2.0.10 adds a nullable VARCHAR(100) search_criteria column to tbl_setting;
 * Flyway compares versions numerically, so it runs after 2.0.9.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_10__Create_Search_Criteria extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement addSettingCol = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD search_criteria VARCHAR(100);");
        addSettingCol.executeUpdate();
    }
}
