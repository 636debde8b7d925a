package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added column to tbl_category table which will store
 * the flat discount in percentage.
 */
public class V8_0_8__Add_Flat_Discount_Per_Column_In_tblSettings extends BaseJavaMigration {
	/**
	 * The column is added to tbl_category even though the class name mentions settings. It is
	 * nullable, with no default.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Column To tbl_category table.
		stmt.addBatch("ALTER TABLE tbl_category ADD flat_discount_per DOUBLE");
		// The COMMENT must come after the ADD in the batch, because the column has to exist before
		// it can be commented on.
		stmt.addBatch("COMMENT ON COLUMN tbl_category.flat_discount_per IS 'Flat Discount in Percentage'");
		//Executing all the alter table queries to add column
		stmt.executeBatch();
	}
}
