/*
 * Flyway migration that adds a LONGBLOB buiz_image column to tbl_expire_project. DEFAULT NULL
 * leaves every existing row without an image until one is written.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_7__Create_Buiz_Image_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_expire_project ADD buiz_image LONGBLOB DEFAULT NULL;");
        ps.executeUpdate();
    }
}
