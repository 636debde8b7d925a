/*
 * Flyway migration that adds a LONGBLOB image column to tbl_category. DEFAULT NULL means every
 * existing category starts with no image.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_3__Create_Category_Image_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_category ADD image LONGBLOB DEFAULT NULL;");
        ps.executeUpdate();

    }

}
