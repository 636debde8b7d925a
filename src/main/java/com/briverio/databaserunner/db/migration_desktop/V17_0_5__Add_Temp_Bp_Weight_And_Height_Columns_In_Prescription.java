/*
 * Adds four nullable VARCHAR(25) columns to tbl_prescription (temp, bp, weight and height), each
 * followed by its column comment, in one batch run in order. Because the columns are text up to 25
 * characters, values keep the format they were entered in, and longer entries are rejected.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_5__Add_Temp_Bp_Weight_And_Height_Columns_In_Prescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Each COMMENT ON comes after the ALTER that creates its column, since it fails on a
        // column that does not exist yet.
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN temp VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.temp IS 'Temperature in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN bp VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.bp IS 'Blood pressure in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN weight VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.weight IS 'Weight in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN height VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.height IS 'Height in Prescription Report'");
        stmt.executeBatch();
    }
}
