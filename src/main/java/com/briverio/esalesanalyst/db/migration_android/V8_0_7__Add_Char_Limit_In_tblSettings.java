package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Changes the data type of the billing_default_uom column
 * of tbl_setting table to VARCHAR(50).
 */
public class V8_0_7__Add_Char_Limit_In_tblSettings extends BaseJavaMigration {
	/**
	 * Widens the column to VARCHAR(50). Existing values must fit that type, or the ALTER fails.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Altering existing column to change datatype limit
		stmt.addBatch("ALTER TABLE tbl_setting ALTER COLUMN billing_default_uom SET DATA TYPE VARCHAR(50)");
		//Executing the alter table query.
		stmt.executeBatch();
	}
}
