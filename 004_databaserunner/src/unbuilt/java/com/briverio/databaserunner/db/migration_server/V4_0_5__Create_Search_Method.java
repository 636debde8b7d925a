/*
 * Adds a search_method text column of up to 100 characters to tbl_setting as Flyway version 4.0.5;
 * rows already present get NULL for it.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_5__Create_Search_Method extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD search_method VARCHAR(100);");
        ps.executeUpdate();
    }
}
