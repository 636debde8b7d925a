package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a nullable bonus_qty double column to the four detail tables that store invoice lines.
 */
public class V8_0_2__Add_Bonus_Qty extends BaseJavaMigration{
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();		
		//Adding New Column Bonus Qty To Various Tables.
		stmt.addBatch("ALTER TABLE tbl_invoice_detail ADD bonus_qty double;");
		// Each ALTER is a separate batch entry. All four tables must already exist, or the batch
		// fails.
		stmt.addBatch("ALTER TABLE tbl_invoice_return_detail ADD bonus_qty double;");
		stmt.addBatch("ALTER TABLE tbl_item_wise_return_detail ADD bonus_qty double;");
		stmt.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD bonus_qty double;");
		//Executing all the Alter table queries to add bonus qty columns.
		stmt.executeBatch();
	}
}
