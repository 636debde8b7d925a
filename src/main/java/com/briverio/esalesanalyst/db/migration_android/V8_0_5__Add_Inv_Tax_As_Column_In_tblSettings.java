package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added column to tbl_setting table which will store weather to :
 * Add Tax or Includes Tax while performing billing transactions <br>
 * i.e., {@code TAX_AS } keywords.
 */
public class V8_0_5__Add_Inv_Tax_As_Column_In_tblSettings extends BaseJavaMigration {
	/**
	 * This column has no default, so it is NULL on existing rows. Code that reads inv_tax_as has
	 * to handle NULL as well as the tax-mode keywords.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Column To tbl_setting table.
		stmt.addBatch("ALTER TABLE tbl_setting ADD inv_tax_as VARCHAR(50)");
		//Executing the alter table query to add column
		stmt.executeBatch();
	}
}
