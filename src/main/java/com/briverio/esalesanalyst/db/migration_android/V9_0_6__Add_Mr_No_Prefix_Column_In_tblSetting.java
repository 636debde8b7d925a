package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added column to tbl_setting table where
 * the prefix for MR # in Prescription Report is stored
 *
 */
public class V9_0_6__Add_Mr_No_Prefix_Column_In_tblSetting extends BaseJavaMigration {
	/**
	 * The prefix is up to 20 characters and nullable. When it is NULL, report code has to fall
	 * back to no prefix.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Column To tbl_setting table.
		stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN prefix_mr_no VARCHAR(20)");
		stmt.addBatch("COMMENT ON COLUMN tbl_setting.prefix_mr_no IS 'Prefix for MR # in Prescription Report'");

		//Executing all the alter table queries to add column
		stmt.executeBatch();
	}
}
