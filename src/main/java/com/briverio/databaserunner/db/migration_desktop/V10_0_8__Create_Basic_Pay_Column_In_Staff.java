package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the basic pay that a new salary of the employee starts from.
 */
public class V10_0_8__Create_Basic_Pay_Column_In_Staff extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Existing staff rows get NULL basic_pay. DOUBLE holds fractional amounts.
        stmt.addBatch("ALTER TABLE tbl_staff ADD basic_pay DOUBLE");
        stmt.executeBatch();
    }
}
