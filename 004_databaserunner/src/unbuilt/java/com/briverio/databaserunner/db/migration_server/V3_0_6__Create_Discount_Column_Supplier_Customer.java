/*
 * Adds a nullable DOUBLE discount column to tbl_customer and then to tbl_supplier as Flyway
 * version 3.0.6, with one ALTER per table.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_6__Create_Discount_Column_Supplier_Customer extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_customer ADD discount DOUBLE;"
        );
        ps.executeUpdate();

        // If this ALTER fails after the first one succeeded, rerunning fails at the first ADD as a
        // duplicate column.
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_supplier ADD discount DOUBLE;");
        ps1.executeUpdate();
    }
}
