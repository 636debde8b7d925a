/*
 * Flyway migration 1.0.8. It adds a nullable status text column of up to 50 characters to
 * tbl_order with one prepared statement.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_8__Create_Order_Status_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_order "
                + "ADD status VARCHAR(50);");
        // Runs the ALTER. Existing orders get NULL status until a value is written.
        ps1.executeUpdate();
    }

}
