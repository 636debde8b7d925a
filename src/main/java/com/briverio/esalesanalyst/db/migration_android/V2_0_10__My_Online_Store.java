/*
 * Adds a nullable BOOLEAN online_status column to tbl_product; Flyway orders version 2.0.10 after
 * 2.0.4 because it compares 10 and 4 as numbers.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_10__My_Online_Store extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD online_status BOOLEAN;");
        ps.executeUpdate();        
    }
    
}
