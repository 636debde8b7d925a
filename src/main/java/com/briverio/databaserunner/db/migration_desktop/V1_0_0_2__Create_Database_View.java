/*
 * Defines read-only views over the V1_0_0_1 tables that replace stored category ids and staff ids
 * with names. Each view that resolves a person follows one pattern: it uses the free-text name
 * column when set, and otherwise a scalar subquery fetches tbl_staff.name for the matching id
 * column. All seven CREATE VIEW statements are queued on one Statement and sent by executeBatch in
 * order. That order matters because vew_salesman_name selects from three views created earlier in
 * the same batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_0_2__Create_Database_View extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        String sql;
        // Example: an expense with expense_by null and expense_by_id '3' shows the name of staff
        // row 3, and if no staff row has id 3 the subquery yields null. The LEFT JOIN keeps
        // expenses whose category_name matches no category id, showing a null category_name.
        sql = "CREATE VIEW IF NOT EXISTS vew_expense AS SELECT" +
                "     e.id," +
                "     e.date," +
                "     ec.category_name," +
                "     CASE" +
                "         WHEN e.expense_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = e.expense_by_id)" +
                "         ELSE e.expense_by" +
                "     END AS expense_by," +
                "     e.payment_method," +
                "     e.description," +
                "     e.amount FROM tbl_expense AS e LEFT JOIN tbl_expense_category AS ec ON e.category_name = ec.id";
        stmt.addBatch(sql);
        // This view uses the same logic as vew_expense, applied to revenue rows, revenue
        // categories and revenue_by_id.
        sql = "CREATE VIEW IF NOT EXISTS vew_revenue AS SELECT" +
                "     r.id," +
                "     r.date," +
                "     rc.category_name," +
                "     CASE" +
                "         WHEN r.revenue_by IS NULL THEN (SELECT name FROM tbl_staff WHERE id = r.revenue_by_id)" +
                "         ELSE r.revenue_by" +
                "     END AS revenue_by," +
                "     r.payment_method," +
                "     r.description," +
                "     r.amount FROM tbl_revenue AS r LEFT JOIN tbl_revenue_category AS rc ON r.category_name = rc.id";
        stmt.addBatch(sql);
        // The view includes only invoices with at least one of sales_man or sales_man_id set. An
        // invoice with both null could only produce a null name, so the WHERE leaves it out.
        sql = "CREATE VIEW IF NOT EXISTS vew_salesman AS SELECT" +
                "     id," +
                "     date," +
                "     CASE" +
                "         WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)" +
                "         ELSE sales_man" +
                "     END AS sales_man," +
                "     items," +
                "     payable FROM tbl_invoice AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";
        stmt.addBatch(sql);
        sql = "CREATE VIEW IF NOT EXISTS vew_salesman_memorize_invoice AS SELECT" +
                "     id," +
                "     date," +
                "     CASE" +
                "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = mi.sales_man_id)" +
                "\t\tELSE sales_man" +
                "     END AS sales_man," +
                "     items," +
                "     payable FROM tbl_memorize_invoice AS mi WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";
        stmt.addBatch(sql);
        // This view takes its rows from tbl_invoice_return and exposes invoice_id instead of a row
        // key, so several returns against one invoice show the same invoice_id.
        sql = "CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS SELECT" +
                "     invoice_id," +
                "     date," +
                "     CASE" +
                "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)" +
                "\t\tELSE sales_man" +
                "     END AS sales_man," +
                "     items," +
                "     payable FROM tbl_invoice_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL";
        stmt.addBatch(sql);
        // UNION, unlike UNION ALL, removes duplicates, so each distinct salesman name appears once
        // across invoices, memorized invoices and returns. This statement must stay after the
        // three views it reads.
        sql = "CREATE VIEW IF NOT EXISTS vew_salesman_name AS" +
                "\tSELECT sales_man FROM vew_salesman" +
                " UNION SELECT sales_man FROM vew_salesman_memorize_invoice" +
                " UNION SELECT sales_man FROM vew_salesman_invoice_return";
        stmt.addBatch(sql);
        // asignby and asignto are resolved independently, so one can come from its text column
        // while the other comes from tbl_staff.
        sql = "CREATE VIEW IF NOT EXISTS vew_task AS SELECT" +
                "     id," +
                "     name," +
                "     CASE" +
                "\t\tWHEN asignby IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignby_id)" +
                "\t\tELSE asignby" +
                "     END AS asignby," +
                "     CASE" +
                "\t\tWHEN asignto IS NULL THEN (SELECT name FROM tbl_staff WHERE id = t.asignto_id)" +
                "\t\tELSE asignto" +
                "     END AS asignto," +
                "     assign_date," +
                "     finished_date," +
                "     description," +
                "     status FROM tbl_task AS t";
        stmt.addBatch(sql);
        // Creates the views in the order they were queued. IF NOT EXISTS leaves an existing view
        // with the same name unchanged.
        stmt.executeBatch();
    }
}
