/*
 * Adds four VARCHAR(25) columns to tbl_prescription, each followed by a column comment. Everything
 * is queued on one statement from Flyway's connection and sent in a single executeBatch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_8__Add_Temp_Bp_Weight_And_Height_Columns_In_Prescription extends BaseJavaMigration {
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Columns To tbl_prescription table.
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN temp VARCHAR(25)");
		// Each COMMENT ON COLUMN is queued right after its ALTER, so the column exists by the time
		// the comment runs in batch order.
		stmt.addBatch("COMMENT ON COLUMN tbl_prescription.temp IS 'Temperature in Prescription Report'");
		
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN bp VARCHAR(25)");
		stmt.addBatch("COMMENT ON COLUMN tbl_prescription.bp IS 'Blood pressure in Prescription Report'");

		// Weight, like the other vitals, is stored as text and not as a number.
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN weight VARCHAR(25)");
		stmt.addBatch("COMMENT ON COLUMN tbl_prescription.weight IS 'Weight in Prescription Report'");
		
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN height VARCHAR(25)");
		stmt.addBatch("COMMENT ON COLUMN tbl_prescription.height IS 'Height in Prescription Report'");

		//Executing all the alter table queries to add column
		stmt.executeBatch();
	}
}
