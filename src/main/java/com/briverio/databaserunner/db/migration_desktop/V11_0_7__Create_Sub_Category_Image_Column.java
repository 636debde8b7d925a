/*
 * Flyway migration that adds a nullable BLOB column named image to tbl_sub_category, sent as a
 * one-statement batch on the stm field; existing rows get NULL.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_7__Create_Sub_Category_Image_Column extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();
        stm.addBatch("ALTER TABLE tbl_sub_category ADD image BLOB DEFAULT NULL;");
        stm.executeBatch();
    }
}
