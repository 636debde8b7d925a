/*
 * A Flyway Java migration that adds two nullable BLOB image columns, one to tbl_expire_project and
 * one to tbl_category, in one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the business logo to tbl_expire_project and a picture to each category.
 */
public class V7_0_3__Create_Buiz_And_Category_Image_Column extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // DEFAULT NULL means the existing rows start without an image; both ALTERs run together at
        // executeBatch.
        stmt.addBatch("ALTER TABLE tbl_expire_project ADD buiz_image BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_category ADD image BLOB DEFAULT NULL");
        stmt.executeBatch();
    }
}
