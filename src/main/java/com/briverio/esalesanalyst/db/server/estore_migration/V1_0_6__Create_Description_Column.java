/*
 * Flyway migration 1.0.6. It adds a nullable description column of up to 500 characters to
 * tbl_order with one prepared ALTER statement.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_6__Create_Description_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_order "
                + "ADD description VARCHAR(500);");
        // Runs the DDL. Existing orders get NULL because no default is given.
        ps1.executeUpdate();
    }

}
