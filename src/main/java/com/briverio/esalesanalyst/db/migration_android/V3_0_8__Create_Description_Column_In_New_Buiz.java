/*
 * Adds a VARCHAR(100) description column to tbl_expire_project through a one-statement batch on
 * the Flyway connection. Existing rows get NULL.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a description of up to 100 characters to tbl_expire_project.
 */
public class V3_0_8__Create_Description_Column_In_New_Buiz extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_expire_project ADD description VARCHAR(100)");
        stmt.executeBatch();
    }
}
