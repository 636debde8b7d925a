/*
 * Defines two reporting views of sales by salesman. The summary view adds up invoice totals,
 * return totals and expenses per salesman name. The detail view lists quantities and amounts per
 * document and product. Each view is a UNION ALL of per-source SELECTs that put 0 in the columns
 * they do not own, so summing across branches gives each source's own total. Both CREATE VIEW
 * statements are batched and run together at the end.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_5__Create_Salesman_Views extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();

        // Rows match when sales_man is non-empty or the staff join finds a name. An empty
        // sales_man becomes null through NULLIF, so COALESCE falls back to the staff name.
        String getMasterInvoiceQuery = "" +
                " SELECT COALESCE(NULLIF(i.sales_man, ''), s.name) AS sales_man, COUNT(i.id) AS no_of_inv, " +
                "sum(i.payable) AS payable, 0 AS ret_payable, 0 AS expense " +
                " FROM tbl_invoice AS i LEFT JOIN tbl_staff AS s ON i.sales_man_id = s.id " +
                " WHERE NULLIF(i.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                " GROUP BY COALESCE(NULLIF(i.sales_man, ''), s.name) ";

        // sales_man may be null, so COALESCE falls back to the staff name
        String getMasterReturnInvoiceQuery = "" +
                " SELECT COALESCE(ir.sales_man, s.name) AS sales_man, 0 AS no_of_inv, 0 AS payable, SUM(ir.payable) AS ret_payable, 0 AS expense " +
                " FROM tbl_invoice_return AS ir LEFT JOIN tbl_staff AS s ON ir.sales_man_id = s.id " +
                " WHERE NULLIF(ir.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                " GROUP BY COALESCE(ir.sales_man, s.name) ";

        // Item-wise returns feed only ret_payable, with columns in the same order as the invoice
        // branch. The salesman name falls back to the staff row joined on sales_man_id.
        String getMasterItemWiseReturnInvoiceQuery = "" +
                " SELECT COALESCE(iwr.sales_man, s.name) AS sales_man, 0 AS no_of_inv, 0 AS payable, SUM(iwr.payable) AS ret_payable, 0 AS expense " +
                " FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_staff AS s ON iwr.sales_man_id = s.id " +
                " WHERE NULLIF(iwr.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                " GROUP BY COALESCE(iwr.sales_man, s.name) ";

        // UNION ALL matches columns by position and takes their names from the first branch. So
        // expense_by and the other aliases here fill sales_man, no_of_inv, payable, ret_payable
        // and expense.
        String getMasterSalesManExpenseQuery = "" +
                " SELECT COALESCE(e.expense_by, s.name) AS expense_by, 0 AS no_of_inv, 0 AS payable, 0 AS ret_payabe, " +
                "SUM(e.amount) AS expense " +
                " FROM tbl_expense e LEFT JOIN tbl_staff s ON e.expense_by_id = s.id " +
                " WHERE NULLIF(e.expense_by, '') IS NOT NULL OR s.name IS NOT NULL " +
                " GROUP BY COALESCE(e.expense_by, s.name) ";

        // The outer GROUP BY merges the four branches by salesman name. net_payable is payable
        // minus returns, so 500 payable with 120 ret_payable gives 380. Expense is reported
        // separately and is not subtracted.
        String st1 = "CREATE VIEW IF NOT EXISTS vew_salesman_new AS " +
                "SELECT sales_man, SUM(no_of_inv) AS no_of_inv, SUM(payable) AS payable, SUM(ret_payable) AS ret_payable, " +
                "SUM(payable) - SUM(ret_payable) AS net_payable, SUM(expense) AS expense FROM ( " +
                getMasterInvoiceQuery + "   UNION ALL   " +
                getMasterReturnInvoiceQuery + "   UNION ALL   " +
                getMasterItemWiseReturnInvoiceQuery + "   UNION ALL   " +
                getMasterSalesManExpenseQuery +
                ") AS salesman_view " +
                "GROUP BY sales_man";
        stmt.addBatch(st1);

        // The left join keeps an invoice that has no detail rows as a single row with a null
        // product_id and null sums. Grouping by id, date, name and product gives one row per
        // product per invoice.
        String getDetailInvoiceQuery = "" +
                "SELECT i.id, i.date, COALESCE(i.sales_man, s.name) AS sales_man, id.product_id, " +
                "SUM(id.qty) AS qty, sum(id.amt) AS amount, 0 AS ret_qty, 0 AS ret_amount " +
                "FROM tbl_invoice AS i LEFT JOIN tbl_invoice_detail id ON i.id = id.invoice_id " +
                "LEFT JOIN tbl_staff AS s ON i.sales_man_id = s.id " +
                "WHERE NULLIF(i.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                "GROUP BY i.id, i.date, COALESCE(i.sales_man, s.name), id.product_id";

        // sales_man may be null, so COALESCE falls back to the staff name
        String getDetailReturnInvoiceQuery = "" +
                "SELECT ir.id, ir.date, COALESCE(ir.sales_man, s.name) AS sales_man, ird.product_id, " +
                "0 AS qty, 0 AS amount, SUM(ird.qty) AS ret_qty, SUM(ird.amt) AS ret_amount " +
                "FROM tbl_invoice_return AS ir LEFT JOIN tbl_invoice_return_detail ird ON ir.invoice_id = ird.invoice_id " +
                "LEFT JOIN tbl_staff AS s ON ir.sales_man_id = s.id " +
                "WHERE NULLIF(ir.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                "GROUP BY ir.id, ir.date, COALESCE(ir.sales_man, s.name), ird.product_id";

        // Item-wise return details join to the return through return_id. Their sums go into
        // ret_qty and ret_amount, while qty and amount are 0.
        String getDetailItemWiseReturnInvoiceQuery = "" +
                "SELECT iwr.id, iwr.date, COALESCE(iwr.sales_man, s.name) AS sales_man, iwrd.product_id, " +
                "0 AS qty, 0 AS amount, SUM(iwrd.qty) AS ret_qty, SUM(iwrd.amt) AS ret_amount " +
                "FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_item_wise_return_detail iwrd ON iwr.id = iwrd.return_id " +
                "LEFT JOIN tbl_staff AS s ON iwr.sales_man_id = s.id " +
                "WHERE NULLIF(iwr.sales_man, '') IS NOT NULL OR s.name IS NOT NULL " +
                "GROUP BY iwr.id, iwr.date, COALESCE(iwr.sales_man, s.name), iwrd.product_id";

        // Unlike the summary view, this view does not aggregate across branches. A sale and a
        // return for the same salesman and product therefore appear as separate rows.
        String st2 = "CREATE VIEW IF NOT EXISTS vew_salesman_new_detail AS ( " +
                getDetailInvoiceQuery + "  UNION ALL  " +
                getDetailReturnInvoiceQuery + "  UNION ALL  " +
                getDetailItemWiseReturnInvoiceQuery +
                ")";
        stmt.addBatch(st2);

        // Because both statements use IF NOT EXISTS, an existing view with either name keeps its
        // current definition.
        stmt.executeBatch();
    }
}
