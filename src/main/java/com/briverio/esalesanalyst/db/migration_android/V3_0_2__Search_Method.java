package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the product search method of the invoice screens to the settings.
 */
public class V3_0_2__Search_Method extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // No default is given, so existing settings rows hold NULL search_method until one is
        // chosen.
        stmt.addBatch("ALTER TABLE tbl_setting ADD search_method VARCHAR(100)");
        stmt.executeBatch();
    }
}
