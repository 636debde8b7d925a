/*
 * Adds four VARCHAR(25) columns, temp, bp, weight and height, to tbl_prescription; each ALTER is
 * queued on one statement and the batch runs them in that order when Flyway calls migrate.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_4__Add_Temp_Bp_Weight_And_Height_Columns_In_Prescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN temp VARCHAR(25) COMMENT 'Temperature in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN bp VARCHAR(25) COMMENT 'Blood pressure in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN weight VARCHAR(25) COMMENT 'Weight in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN height VARCHAR(25) COMMENT 'Height in Prescription Report'");

        // None of the four columns declares a default, so every prescription row that already
        // exists gets NULL in each of them.
        stmt.executeBatch();
    }
}
