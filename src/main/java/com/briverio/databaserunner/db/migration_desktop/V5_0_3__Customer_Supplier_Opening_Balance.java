/*
 * Adds two visible OpeningBalance settings of width 100 for each user in tbl_user, one for
 * tblCustomer and one for tblSupplier. migrate fills the shared stm field before reading users,
 * saveUserSetting queues both inserts for each user, and a single executeBatch sends them all.
 * With no users the batch is empty.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_3__Customer_Supplier_Opening_Balance extends BaseJavaMigration {
	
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
	 * quotes. A failed addBatch is only logged, and the rest of that user's inserts are skipped.
	 */
	private void saveUserSetting(String userId) {
		// Escape quotes so the id stays inside its SQL literal
		String escapedUserId = userId == null ? null : userId.replace("'", "''");
		try {
			stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
					+ "VALUES('tblCustomer', 'OpeningBalance', 'ابتدائی رقم',  " + true + ",  " + 100 + ", '" + escapedUserId + "')");
			
			stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
					+ "VALUES('tblSupplier', 'OpeningBalance', 'ابتدائی رقم',  " + true + ",  " + 100 + ", '" + escapedUserId + "')");
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

}
