/*
 * Adds one visible 'Report' setting of width 100 for tblPurchase, with a fixed Urdu-script label,
 * for every user in tbl_user. The inserts are queued on the shared stm field and sent as one batch
 * at the end.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_9__Create_Purchasing_Report extends BaseJavaMigration {
	
	/**
	 * Must be assigned by migrate before saveUserSetting runs, since every insert is queued on it.
	 */
	Statement stm = null;

	@Override
	public void migrate(Context cntxt) throws Exception {
		stm = cntxt.getConnection().createStatement();
		
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
        	saveUserSetting(rs.getString("id"));
        }
        
        stm.executeBatch();
	}
	
	/**
	 * Quotes are doubled, so a'b becomes a''b, and a null id is written as the text null inside
	 * quotes.
	 */
	private void saveUserSetting(String userId) {
		// Escape quotes so the id stays inside its SQL literal
		String escapedUserId = userId == null ? null : userId.replace("'", "''");
		try {
			stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
					+ "VALUES('tblPurchase', 'Report', 'رپورٹ',  " + true + ",  " + 100 + ", '" + escapedUserId + "')");
			
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

}
