/*
 * Adds a doctor_name column of up to 100 characters to tbl_prescription.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_6__Add_Doctor_Column_In_TblMedicalTest extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();

            String st1 = "ALTER TABLE tbl_prescription ADD doctor_name VARCHAR(100)";
            stmt.addBatch(st1);

            stmt.executeBatch();
        } catch (SQLException e) {
            // This migrate declares no checked exception, so an SQLException, for example because
            // the column already exists, is wrapped in a RuntimeException that fails the
            // migration.
            throw new RuntimeException(e);
        }
    }
}
