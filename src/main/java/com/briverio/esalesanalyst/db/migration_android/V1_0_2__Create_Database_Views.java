/*
 * Creates seven read-only views over the 1.0.1 tables that replace stored ids with readable names.
 * Most use a CASE with a scalar subquery on tbl_staff: when the name column is NULL, the name is
 * looked up from the matching id column. The expense and revenue views also left-join their
 * category tables to show category names. vew_salesman_name merges the three salesman views, so it
 * must be queued after them. All seven statements go through one Statement batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_2__Create_Database_Views extends BaseJavaMigration {
    @Override
    public void migrate(Context cntxt) throws Exception {
        // The LEFT JOIN keeps expenses whose category id has no match, showing category_name as
        // NULL. For example, a row with expense_by NULL and expense_by_id 7 shows the name of
        // staff row 7.
        final String VEW_EXPENSE = "CREATE VIEW IF NOT EXISTS vew_expense AS "
            + "SELECT "
            + "    e.id, "
            + "    e.date, "
            + "    ec.category_name, "
            + "    CASE "
            + "        WHEN e.expense_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = e.expense_by_id) "
            + "        ELSE e.expense_by "
            + "    END AS expense_by, "
            + "    e.payment_method, "
            + "    e.description, "
            + "    e.amount "
            + "FROM tbl_expense AS e "
            + "LEFT JOIN tbl_expense_category AS ec "
            + "ON e.category_name = ec.id";

        final String VEW_REVENUE = "CREATE VIEW IF NOT EXISTS vew_revenue AS "
            + "SELECT "
            + "    r.id, "
            + "    r.date, "
            + "    rc.category_name, "
            + "    CASE "
            + "        WHEN r.revenue_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = r.revenue_by_id) "
            + "        ELSE r.revenue_by "
            + "    END AS revenue_by, "
            + "    r.payment_method, "
            + "    r.description, "
            + "    r.amount "
            + "FROM tbl_revenue AS r "
            + "LEFT JOIN tbl_revenue_category AS rc "
            + "ON r.category_name = rc.id";

        // The WHERE drops invoices with neither a salesman name nor an id. A row whose id matches
        // no staff gets a NULL sales_man.
        final String VEW_SALESMAN = "CREATE VIEW IF NOT EXISTS vew_salesman AS "
            + "SELECT "
            + "    id, "
            + "    date, "
            + "    CASE "
            + "        WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id) "
            + "        ELSE sales_man "
            + "    END AS sales_man, "
            + "    items, "
            + "    payable "
            + "FROM tbl_invoice AS i "
            + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";

        final String VEW_SALESMAN_MEMORIZE_INVOICE = "CREATE VIEW IF NOT EXISTS vew_salesman_memorize_invoice AS "
            + "SELECT "
            + "    id, "
            + "    date, "
            + "    CASE"
            + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = mi.sales_man_id)"
            + "\t\tELSE sales_man "
            + "    END AS sales_man, "
            + "    items, "
            + "    payable "
            + "FROM tbl_memorize_invoice AS mi "
            + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";

        // Selects invoice_id rather than p_key, so several return rows for one invoice show the
        // same value.
        final String VEW_SALESMAN_INVOICE_RETURN = "CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS "
            + "SELECT "
            + "    invoice_id, "
            + "    date, "
            + "    CASE"
            + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
            + "\t\tELSE sales_man "
            + "    END AS sales_man, "
            + "    items, "
            + "    payable "
            + "FROM tbl_invoice_return AS i "
            + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";
            
        // UNION removes duplicates, so each salesman name appears once across all three sources.
        // It reads the three views defined above.
        final String VEW_SALESMAN_NAME = "CREATE VIEW IF NOT EXISTS vew_salesman_name AS"
            + "\tSELECT sales_man FROM vew_salesman "
            + "UNION SELECT sales_man FROM vew_salesman_memorize_invoice "
            + "UNION SELECT sales_man FROM vew_salesman_invoice_return";

        // The two CASE lookups are independent, so assigner and assignee are each resolved from
        // their own id only when their own name is NULL.
        final String VEW_TASK = "CREATE VIEW IF NOT EXISTS vew_task AS "
            + "SELECT "
            + "    id, "
            + "    name, "
            + "    CASE"
            + "\t\tWHEN asignby IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignby_id)"
            + "\t\tELSE asignby "
            + "    END AS asignby, "
            + "    CASE"
            + "\t\tWHEN asignto IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignto_id)"
            + "\t\tELSE asignto "
            + "    END AS asignto, "
            + "    assign_date, "
            + "    finished_date, "
            + "    description, "
            + "    status "
            + "FROM tbl_task AS t";

        // The batch runs in the order added, which puts the three salesman views before
        // vew_salesman_name.
        Statement stmt = cntxt.getConnection().createStatement();
        stmt.addBatch(VEW_EXPENSE);
        stmt.addBatch(VEW_REVENUE);
        stmt.addBatch(VEW_SALESMAN);
        stmt.addBatch(VEW_SALESMAN_MEMORIZE_INVOICE);
        stmt.addBatch(VEW_SALESMAN_INVOICE_RETURN);
        stmt.addBatch(VEW_SALESMAN_NAME);
        stmt.addBatch(VEW_TASK);
        stmt.executeBatch();
    }
}
