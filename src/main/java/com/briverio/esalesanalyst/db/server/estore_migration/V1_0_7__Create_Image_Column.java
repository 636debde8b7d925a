/*
 * Flyway migration 1.0.7. It adds a nullable LONGBLOB column to tbl_order for an order image,
 * using one prepared ALTER statement.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_7__Create_Image_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_order "
                + "ADD order_img LONGBLOB DEFAULT NULL;");
        // Runs the DDL. Orders without an image keep the DEFAULT NULL value.
        ps1.executeUpdate();
    }

}
