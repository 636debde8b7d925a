package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the default search criteria of the record lists to the settings.
 */
public class V1_0_10__Create_Search_Criteria extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // No default is given, so existing settings rows hold NULL search_criteria until something
        // writes a value.
        stmt.addBatch("ALTER TABLE tbl_setting ADD search_criteria VARCHAR(100)");
        stmt.executeBatch();
    }
}
