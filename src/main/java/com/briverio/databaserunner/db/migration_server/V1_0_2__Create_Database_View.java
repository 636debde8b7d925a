/*
 * Creates eight reporting views over the expense, revenue, invoice and task tables in one
 * migration. Each CREATE VIEW is queued on a single Statement, and they all run together. Each
 * view turns a person column into a display name: it uses the stored text when present, and
 * otherwise looks the name up in tbl_staff by the matching id column. Batch order matters because
 * vew_salesman_name reads three of the salesman views, so those three must be created before it.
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

        // tbl_expense.category_name holds the category id, so the LEFT JOIN maps it to the
        // category's name. Expenses with no matching category are still kept, with a NULL
        // category_name. Example: expense_by NULL and expense_by_id 7 yields the name of staff row
        // 7, or NULL if no such staff row exists.
        stmt.addBatch("CREATE VIEW vew_expense AS "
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
                + "LEFT JOIN tbl_expense_category AS ec ON e.category_name = ec.id");

        // Same shape as vew_expense, applied to revenue rows and revenue categories.
        stmt.addBatch("CREATE VIEW vew_revenue AS "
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
                + "LEFT JOIN tbl_revenue_category AS rc ON r.category_name = rc.id");

        // Only invoices whose salesman is recorded, either as text or as a staff id, are listed;
        // rows with both NULL are filtered out.
        stmt.addBatch("CREATE VIEW vew_salesman AS "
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
                + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

        // The tabs after CASE and before WHEN keep the SQL tokens apart, since the joined string
        // pieces carry no spaces there.
        stmt.addBatch("CREATE VIEW vew_salesman_memorize_invoice AS "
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
                + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

        // Keyed by invoice_id rather than id, unlike the other salesman views.
        stmt.addBatch("CREATE VIEW vew_salesman_invoice_return AS "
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
                + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

        stmt.addBatch("CREATE VIEW vew_salesman_item_return AS "
                + "SELECT "
                + "    id, "
                + "    date, "
                + "    CASE"
                + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
                + "\t\tELSE sales_man "
                + "    END AS sales_man, "
                + "    items, "
                + "    payable "
                + "FROM tbl_item_wise_return AS i "
                + "WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

        // UNION drops duplicates, so each distinct name from the invoice, memorized-invoice and
        // invoice-return salesman views appears once. This view must come after those three views
        // in the batch.
        stmt.addBatch("CREATE VIEW vew_salesman_name AS"
                + "\tSELECT sales_man FROM vew_salesman UNION SELECT sales_man FROM vew_salesman_memorize_invoice UNION SELECT sales_man FROM vew_salesman_invoice_return");

        // Resolves both the assigner and the assignee the same way, each with its own tbl_staff
        // lookup.
        stmt.addBatch("CREATE VIEW vew_task AS "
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
                + "FROM tbl_task AS t");

        // All eight statements run here; nothing is sent to the database before this call.
        stmt.executeBatch();

    }

}
