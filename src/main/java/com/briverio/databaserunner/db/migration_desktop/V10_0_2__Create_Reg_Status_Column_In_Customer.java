package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the registration status (registered or unregistered for sales tax) to each customer.
 */
public class V10_0_2__Create_Reg_Status_Column_In_Customer extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Existing customers get NULL reg_status, since no default is given.
        stmt.addBatch("ALTER TABLE tbl_customer ADD reg_status VARCHAR(20)");
        stmt.executeBatch();
    }
}
