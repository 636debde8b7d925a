/*
 * Adds an online_status BOOLEAN column to tbl_product as Flyway version 4.0.3; existing products
 * get NULL rather than false, because no default is given.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_3__Create_Online_Status_Column_Product extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD online_status BOOLEAN;");
        ps.executeUpdate();
    }
}
