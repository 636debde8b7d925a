/*
 * Adds an image BLOB column to tbl_sub_category, defaulting to NULL, when Flyway applies this
 * version.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_2__Create_Sub_Category_Image_Column extends BaseJavaMigration{
    
    /**
     * Reassigned at the start of each migrate call before it is used.
     */
    Statement stm = null;
    
    public void migrate(Context context) throws Exception{
        stm = context.getConnection().createStatement();
        stm.addBatch("ALTER TABLE tbl_sub_category ADD image BLOB DEFAULT NULL;");
        stm.executeBatch();
    }
}
