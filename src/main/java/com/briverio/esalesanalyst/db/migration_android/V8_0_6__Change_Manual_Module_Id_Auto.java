/*
 * Turns the id column of every base table in the PUBLIC schema, except TBL_MIGRATIONS and
 * TBL_SYNC_LOG, into an identity column, then creates the reporting views. For each table,
 * changeTableIdColumn queues two ALTERs on the shared stmt, and createDatabaseViews then queues
 * its CREATE VIEWs on the same statement. Nothing changes until the single executeBatch, which
 * runs the commands in the order they were queued. The per-table MAX(id) lookups run immediately,
 * so they see the ids as they were before any ALTER.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/*
 * Changes the id column of every table to an
 * Identity column (Self incrementing) and creates the views.
 */
public class V8_0_6__Change_Manual_Module_Id_Auto extends BaseJavaMigration{

	/**
	 * Shared by migrate and both helpers, so every queued command ends up in one batch.
	 */
	Statement stmt = null;
	@Override
	public void migrate(Context context) throws Exception {

		stmt = context.getConnection().createStatement();
		
		// The schema and the excluded names are compared as upper-case literals. The DESC ordering
		// sets the order of the per-table ALTERs in the batch.
		String getAllTablesQuery = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES"+
				" WHERE table_type = 'BASE TABLE' AND table_schema = 'PUBLIC'"+
				" AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG') ORDER BY table_name DESC";
		
		// The table list is read through its own statement, so stmt only collects batch commands
		// while this result set is open.
		ResultSet rs = context.getConnection().createStatement().executeQuery(getAllTablesQuery);
		
		while(rs.next()){
			changeTableIdColumn(stmt, rs.getString("table_name"));
		}
		
		// These are queued after all the id changes, so the views are created once the identity
		// columns exist.
		createDatabaseViews(stmt);
		
		// An exception from any queued command propagates out of migrate to Flyway.
		stmt.executeBatch();
		
	}
	
	/**
	 * Where a name column is NULL, each view looks the staff name up in tbl_staff by the matching
	 * id column. vew_salesman_name unions the three salesman views, so it must be queued after
	 * them.
	 */
	private void createDatabaseViews(Statement stmt){
		
		try {
			//Creating view for expenses
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_expense AS"+
					" SELECT"+
						"     e.id,"+
						"     e.date,"+
						"     ec.category_name,"+
						"     CASE"+
						"         WHEN e.expense_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = e.expense_by_id)"+
						"         ELSE e.expense_by"+
						"     END AS expense_by,"+
						"     e.payment_method,"+
						"     e.description,"+
						"     e.amount"+
					" FROM tbl_expense AS e"+
					" LEFT JOIN tbl_expense_category AS ec"+
					" ON e.category_name = ec.id");
			
			//Creating view for revenue
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_revenue AS"+
					" SELECT"+
						"     r.id,"+
						"     r.date,"+
						"     rc.category_name,"+
						"     CASE"+
						"         WHEN r.revenue_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = r.revenue_by_id)"+
						"         ELSE r.revenue_by"+
						"     END AS revenue_by,"+
						"     r.payment_method,"+
						"     r.description,"+
						"     r.amount"+
					" FROM tbl_revenue AS r"+
					" LEFT JOIN tbl_revenue_category AS rc"+
					" ON r.category_name = rc.id");
			
			//Creating view for salesman with invoice
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman AS"+
				" SELECT"+
					"     id,"+
					"     date,"+
					"     CASE"+
					"         WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"+
					"         ELSE sales_man"+
					"     END AS sales_man,"+
					"     items,"+
					"     payable"+
				" FROM tbl_invoice AS i"+
				" WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
			
			//Creating view for salesman with memorize invoice
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_memorize_invoice AS"+
				" SELECT"+
					"     id,"+
					"     date,"+
					"     CASE"+
					"\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = mi.sales_man_id)"+
					"\t\tELSE sales_man"+
					"     END AS sales_man,"+
					"     items,"+
					"     payable"+
				" FROM tbl_memorize_invoice AS mi"+
				" WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
			
			//Creating view for salesman with invoice_return
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS"+
				" SELECT"+
					"     invoice_id,"+
					"     date,"+
					"     CASE"+
					"\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"+
					"\t\tELSE sales_man"+
					"     END AS sales_man,"+
					"     items,"+
					"     payable"+
				" FROM tbl_invoice_return AS i"+
				" WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
			
			//Creating view for salesman names with invoice and memorize invoice and invoice_return
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_name AS"+
				"\tSELECT sales_man FROM vew_salesman"+
				" UNION"+
				" SELECT sales_man FROM vew_salesman_memorize_invoice"+
				" UNION"+
				" SELECT sales_man FROM vew_salesman_invoice_return");
			
			//Creating view for tasks
			stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_task AS"+
				" SELECT"+
					"     id," +
					"     name,"+
					"     CASE"+
					"\t\tWHEN asignby IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignby_id)"+
					"\t\tELSE asignby"+
					"     END AS asignby,"+
					"     CASE"+
					"\t\tWHEN asignto IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignto_id)"+
					"\t\tELSE asignto"+
					"     END AS asignto,"+
					"     assign_date,"+
					"     finished_date,"+
					"     description,"+
					"     status"+
				" FROM tbl_task AS t");
		} catch (SQLException ex) {
			// If addBatch fails, the remaining views are not queued, but migrate still executes
			// what was already queued.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * If MAX(id) is 41, the identity restarts at 42. On an empty table MAX returns NULL, getInt
	 * gives 0, and the restart value is 1.
	 */
	private void changeTableIdColumn(Statement stmt, String tableName){
		try {
			int id = 1;
			stmt.addBatch("ALTER TABLE " + tableName + " ALTER COLUMN id INTEGER GENERATED BY DEFAULT AS IDENTITY");
			// Unlike the ALTERs, this runs at once, so it reads the current maximum before the
			// batch executes.
			ResultSet rs = stmt.getConnection().createStatement().executeQuery("SELECT MAX(id) as id FROM " + tableName);
			if(rs.next())
				id = rs.getInt("id") + 1;
			stmt.addBatch("ALTER TABLE " + tableName + " ALTER COLUMN id RESTART WITH " + id);
		} catch (SQLException ex) {
			// A failure is logged and leaves whatever was already queued for this table in the
			// batch. The loop then continues with the next table.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Queues DROP VIEW IF EXISTS on the given statement. The view is dropped only when that batch
	 * executes.
	 */
	private void dropDatabaseViews(Statement stmt, String tableName){
		try {
			stmt.addBatch("DROP VIEW IF EXISTS " + tableName);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
}
