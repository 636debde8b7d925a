package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added column to tbl_setting table which
 * weather to :
 * Call update_price_after_edit_opeing_stock_in procedure on edit or not <br>
 * i.e., {@code update_price_status } keywords.<ul><li>TRUE</li><li>FALSE</li></ul>
 */
public class V9_0_3__Add_Update_Price_Status_Column_In_tblSetting extends BaseJavaMigration {
	/**
	 * Defaults to TRUE, so existing installations keep calling the opening-stock price procedure
	 * on edit until they change the setting.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Column To tbl_setting table.
		stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN update_price_status BOOLEAN DEFAULT TRUE");
		// The comment text names the procedure as it is spelled in the database. Keep that
		// spelling, or the name will no longer match.
		stmt.addBatch("COMMENT ON COLUMN tbl_setting.update_price_status IS 'Whether to call update_price_after_edit_opeing_stock_in procedure on edit / not!'");

		//Executing all the alter table queries to add column
		stmt.executeBatch();

	}
}
