/*
 * Adds a description column of up to 100 characters to tbl_expire_project, sending the single
 * ALTER TABLE as a one-statement batch on the Flyway-provided connection.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_7__Create_Description_Column_In_New_Buiz extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_expire_project ADD description varchar (100)");
        stmt.executeBatch();
    }
}
