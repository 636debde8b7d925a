/*
 * Creates seven views in one Flyway batch with version 1.0.2, so they run after the tables from
 * 1.0.1 exist. The views show readable names in place of stored ids: the expense and revenue views
 * join their category tables, and the salesman and task views fall back to a tbl_staff name when
 * the typed name column is null. vew_salesman_name reads the three salesman views, so it has to be
 * queued after them.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_2__Create_Database_View extends BaseJavaMigration
{
    @Override
    public void migrate(Context context) throws Exception
    {
        Statement stmt = context.getConnection().createStatement();
            // The LEFT JOIN turns the stored category id into its name, and an expense with no
            // matching category keeps its row with a null category_name. The staff subquery runs
            // only when expense_by is null.
            stmt.addBatch("CREATE VIEW vew_expense " +
                    "AS " +
                    "SELECT " +
                    "    e.id, " +
                    "    e.date, " +
                    "    ec.category_name, " +
                    "    CASE " +
                    "        WHEN e.expense_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = e.expense_by_id) " +
                    "        ELSE e.expense_by " +
                    "    END AS expense_by, " +
                    "    e.payment_method, " +
                    "    e.description, " +
                    "    e.amount " +
                    "FROM tbl_expense AS e " +
                    "LEFT JOIN tbl_expense_category AS ec ON e.category_name = ec.id");

            stmt.addBatch("CREATE VIEW vew_revenue " +
                    "AS " +
                    "SELECT " +
                    "    r.id, " +
                    "    r.date, " +
                    "    rc.category_name, " +
                    "    CASE " +
                    "        WHEN r.revenue_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = r.revenue_by_id) " +
                    "        ELSE r.revenue_by " +
                    "    END AS revenue_by, " +
                    "    r.payment_method, " +
                    "    r.description, " +
                    "    r.amount " +
                    "FROM tbl_revenue AS r " +
                    "LEFT JOIN tbl_revenue_category AS rc ON r.category_name = rc.id");

            // Only invoices with a typed name or a staff id are kept. For example, with sales_man
            // null and sales_man_id 5, the view shows the tbl_staff name for id 5, or null if no
            // staff row has that id.
            stmt.addBatch("CREATE VIEW vew_salesman " +
                    "AS " +
                    "SELECT " +
                    "    id, " +
                    "    date, " +
                    "    CASE " +
                    "        WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id) " +
                    "        ELSE sales_man " +
                    "    END AS sales_man, " +
                    "    items, " +
                    "    payable " +
                    "FROM tbl_invoice AS i " +
                    "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
            stmt.addBatch("CREATE VIEW vew_salesman_memorize_invoice " +
                    "AS " +
                    "SELECT " +
                    "    id, " +
                    "    date, " +
                    "    CASE" +
                    "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = mi.sales_man_id)" +
                    "\t\tELSE sales_man " +
                    "    END AS sales_man, " +
                    "    items, " +
                    "    payable " +
                    "FROM tbl_memorize_invoice AS mi " +
                    "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
            // Shows invoice_id rather than p_key, so an invoice returned twice appears as two rows
            // with the same invoice_id.
            stmt.addBatch("CREATE VIEW vew_salesman_invoice_return " +
                    "AS " +
                    "SELECT " +
                    "    invoice_id, " +
                    "    date, " +
                    "    CASE" +
                    "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)" +
                    "\t\tELSE sales_man " +
                    "    END AS sales_man, " +
                    "    items, " +
                    "    payable " +
                    "FROM tbl_invoice_return AS i " +
                    "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
            // UNION, rather than UNION ALL, drops names repeated across the three views. It reads
            // those views by name, so they must already exist when this statement runs, which the
            // batch order provides.
            stmt.addBatch("CREATE VIEW vew_salesman_name " +
                    "AS" +
                    "\tSELECT sales_man FROM vew_salesman " +
                    "UNION " +
                    "SELECT sales_man FROM vew_salesman_memorize_invoice " +
                    "UNION " +
                    "SELECT sales_man FROM vew_salesman_invoice_return");
            stmt.addBatch("CREATE VIEW vew_task " +
                    "AS " +
                    "SELECT " +
                    "    id, " +
                    "    name, " +
                    "    CASE" +
                    "\t\tWHEN asignby IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignby_id)" +
                    "\t\tELSE asignby " +
                    "    END AS asignby, " +
                    "    CASE" +
                    "\t\tWHEN asignto IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignto_id)" +
                    "\t\tELSE asignto " +
                    "    END AS asignto, " +
                    "    assign_date, " +
                    "    finished_date, " +
                    "    description, " +
                    "    status " +
                    "FROM tbl_task AS t");
        // None of these statements uses OR REPLACE, so the batch throws if any of the views
        // already exists.
        stmt.executeBatch();
    }
}
