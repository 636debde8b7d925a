/*
 * Adds a pct_code integer column to tbl_product with one prepared ALTER TABLE; existing products
 * have it null.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_9__Create_PCT_Code_Column_In_Product extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD pct_code integer;");
        ps.executeUpdate();
    }
    
}
