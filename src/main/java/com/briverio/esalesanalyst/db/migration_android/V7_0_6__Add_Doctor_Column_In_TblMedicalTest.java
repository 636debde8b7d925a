/*
 * Adds a nullable doctor_name text column of up to 100 characters to tbl_prescription.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_6__Add_Doctor_Column_In_TblMedicalTest extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();
            stmt.addBatch("ALTER TABLE tbl_prescription ADD doctor_name VARCHAR(100)");

            stmt.executeBatch();
        } catch (SQLException e) {
            // migrate declares no checked exceptions, so a SQLException is wrapped in an unchecked
            // RuntimeException, which Flyway still reports as a failed migration.
            throw new RuntimeException(e);
        }
    }
}
