package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds an invoice time column and a status column to tbl_prescription. Both are nullable and have
 * no default.
 */
public class V8_0_9__Add_Inv_Time_And_Status_In_tblPrescription extends BaseJavaMigration {
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Columns To tbl_prescription table.
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN inv_time TIME");
		// This COMMENT is placed right after the column it describes, so the batch order matters
		// here.
		stmt.addBatch("COMMENT ON COLUMN tbl_prescription.inv_time IS 'To store the Time of invoice generation'");
		stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN status VARCHAR(50)");
		//Executing all the alter table queries to add column
		stmt.executeBatch();
	}
}
