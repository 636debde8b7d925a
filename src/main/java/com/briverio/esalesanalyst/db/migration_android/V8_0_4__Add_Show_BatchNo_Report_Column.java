package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the batch-number report flag to tbl_setting. It defaults to true, so existing installations
 * keep showing the batch number.
 */
public class V8_0_4__Add_Show_BatchNo_Report_Column extends BaseJavaMigration{
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding 1 new column to table tbl_setting to show batch no field in report
		stmt.addBatch("ALTER TABLE tbl_setting ADD show_batch_no boolean DEFAULT true");
		//Executing the alter table query.
		stmt.executeBatch();
	}
}
