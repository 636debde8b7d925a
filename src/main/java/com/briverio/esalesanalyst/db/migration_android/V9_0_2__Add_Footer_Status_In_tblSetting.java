package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added column to tbl_setting table which
 * weather to :
 * Show or hide footer in PDF Reports <br>
 * i.e., {@code footer_status } keywords.
 *
 */
public class V9_0_2__Add_Footer_Status_In_tblSetting extends BaseJavaMigration {
	/**
	 * The flag defaults to TRUE, so existing installations keep their PDF report footers.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Adding New Column To tbl_setting table.
		stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN footer_status BOOLEAN DEFAULT TRUE");
		// The COMMENT needs the column added just before it in this same batch.
		stmt.addBatch("COMMENT ON COLUMN tbl_setting.footer_status IS 'To show/hide PDF Reports footer'");

		//Executing all the alter table queries to add column
		stmt.executeBatch();
	}
}
