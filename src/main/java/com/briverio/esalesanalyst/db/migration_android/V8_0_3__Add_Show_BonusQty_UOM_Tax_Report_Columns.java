package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds three report-display flags to tbl_setting. Existing rows take the DEFAULT values, so bonus
 * quantity starts hidden and UOM and tax start shown.
 */
public class V8_0_3__Add_Show_BonusQty_UOM_Tax_Report_Columns extends BaseJavaMigration{
	private Statement stmt;
	
	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding 3 new columns to table tbl_setting to show bonus_qty, uom and tax fields in report
		stmt.addBatch("ALTER TABLE tbl_setting ADD show_bonus_qty boolean DEFAULT false");
		// These are plain ADDs, so running them again on a table that already has the column
		// fails.
		stmt.addBatch("ALTER TABLE tbl_setting ADD show_uom boolean DEFAULT true");
		stmt.addBatch("ALTER TABLE tbl_setting ADD show_tax boolean DEFAULT true");
		//Executing all the Alter table queries.
		stmt.executeBatch();
	}

}
