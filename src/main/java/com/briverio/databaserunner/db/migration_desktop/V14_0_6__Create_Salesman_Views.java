/*
 * Creates two reporting views that total sales activity per salesman: one summary row per name,
 * and one detail row per document and product. Each view stacks invoice, invoice-return and
 * item-wise-return queries with UNION ALL, and the summary also adds expenses. IF NOT EXISTS
 * leaves an existing view of the same name untouched, and both CREATE statements run in one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_6__Create_Salesman_Views extends BaseJavaMigration {
    
    @Override
    public void migrate(Context context) throws Exception {
        
        Statement stmt = context
                .getConnection()
                .createStatement();
        
        // Each branch takes the typed sales_man text, or the linked tbl_staff name when that text
        // is NULL, and keeps a row only when the text is non-empty or a staff name is found. Each
        // branch fills only its own measure and puts 0 in the others, so the outer GROUP BY sums
        // them into one row per name. Column names come from the first branch, so the expense
        // branch's names land in sales_man. Both return tables feed ret_payable: invoices of 500
        // and returns of 120 for one name give net_payable 380.
        stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_new AS "
                + "SELECT sales_man, "
                + "SUM(no_of_inv) AS no_of_inv, "
                + "SUM(payable) AS payable, "
                + "SUM(ret_payable) AS ret_payable, "
                + "SUM(payable) - SUM(ret_payable) AS net_payable, "
                + "SUM(expense) AS expense "
                + "FROM "
                + "(  "
                + "SELECT COALESCE(i.sales_man, s.name) AS sales_man, COUNT(i.id) AS no_of_inv, sum(i.payable) AS payable, 0 AS ret_payable, 0 AS expense  "
                + "FROM tbl_invoice AS i LEFT JOIN tbl_staff AS s ON i.sales_man_id = s.id  "
                + "WHERE NULLIF(i.sales_man, '') IS NOT NULL OR s.name IS NOT NULL  "
                + "GROUP BY COALESCE(i.sales_man, s.name)  "
                + "  UNION ALL  "
                + "  SELECT COALESCE(ir.sales_man, s.name) AS sales_man, 0 AS no_of_inv, 0 AS payable, SUM(ir.payable) AS ret_payable, 0 AS expense  "
                + "FROM tbl_invoice_return AS ir LEFT JOIN tbl_staff AS s ON ir.sales_man_id = s.id  "
                + "WHERE NULLIF(ir.sales_man, '') IS NOT NULL OR s.name IS NOT NULL  "
                + "GROUP BY COALESCE(ir.sales_man, s.name)  "
                + "  UNION ALL  "
                + "  SELECT COALESCE(iwr.sales_man, s.name) AS sales_man, 0 AS no_of_inv, 0 AS payable, SUM(iwr.payable) AS ret_payable, 0 AS expense  "
                + "FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_staff AS s ON iwr.sales_man_id = s.id  "
                + "WHERE NULLIF(iwr.sales_man, '') IS NOT NULL OR s.name IS NOT NULL  "
                + "GROUP BY COALESCE(iwr.sales_man, s.name)  "
                + "  UNION ALL  "
                + "  SELECT COALESCE(e.expense_by, s.name) AS expense_by, 0 AS no_of_inv, 0 AS payable, 0 AS ret_payabe, SUM(e.amount) AS expense  "
                + "FROM tbl_expense e LEFT JOIN tbl_staff s ON e.expense_by_id = s.id  "
                + "WHERE NULLIF(e.expense_by, '') IS NOT NULL OR s.name IS NOT NULL  "
                + "GROUP BY COALESCE(e.expense_by, s.name)) "
                + "GROUP BY sales_man");
        
        // Rows are grouped by document id, date, salesman and product. Sales branches fill qty and
        // amount, and return branches fill ret_qty and ret_amount, with 0 in the other pair.
        // Invoice returns reach their lines through invoice_id, while item-wise returns use
        // return_id. Because the detail tables are LEFT JOINed, a document with no lines still
        // yields one row, with a NULL product_id.
        stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_new_detail AS "
                + "( "
                + "SELECT i.id, i.date, COALESCE(i.sales_man, s.name) AS sales_man, id.product_id, SUM(id.qty) AS qty, sum(id.amt) AS amount, 0 AS ret_qty, 0 AS ret_amount "
                + "FROM tbl_invoice AS i LEFT JOIN tbl_invoice_detail id ON i.id = id.invoice_id LEFT JOIN tbl_staff AS s ON i.sales_man_id = s.id "
                + "WHERE NULLIF(i.sales_man, '') IS NOT NULL OR s.name IS NOT NULL "
                + "GROUP BY i.id, i.date, COALESCE(i.sales_man, s.name), id.product_id "
                + " UNION ALL "
                + " SELECT ir.id, ir.date, COALESCE(ir.sales_man, s.name) AS sales_man, ird.product_id, 0 AS qty, 0 AS amount, SUM(ird.qty) AS ret_qty, SUM(ird.amt) AS ret_amount "
                + "FROM tbl_invoice_return AS ir LEFT JOIN tbl_invoice_return_detail ird ON ir.invoice_id = ird.invoice_id LEFT JOIN tbl_staff AS s ON ir.sales_man_id = s.id "
                + "WHERE NULLIF(ir.sales_man, '') IS NOT NULL OR s.name IS NOT NULL "
                + "GROUP BY ir.id, ir.date, COALESCE(ir.sales_man, s.name), ird.product_id "
                + " UNION ALL "
                + " SELECT iwr.id, iwr.date, COALESCE(iwr.sales_man, s.name) AS sales_man, iwrd.product_id, 0 AS qty, 0 AS amount, SUM(iwrd.qty) AS ret_qty, SUM(iwrd.amt) AS ret_amount "
                + "FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_item_wise_return_detail iwrd ON iwr.id = iwrd.return_id LEFT JOIN tbl_staff AS s ON iwr.sales_man_id = s.id "
                + "WHERE NULLIF(iwr.sales_man, '') IS NOT NULL OR s.name IS NOT NULL "
                + "GROUP BY iwr.id, iwr.date, COALESCE(iwr.sales_man, s.name), iwrd.product_id"
                + ")");
        
        stmt.executeBatch();
    }
    
}
