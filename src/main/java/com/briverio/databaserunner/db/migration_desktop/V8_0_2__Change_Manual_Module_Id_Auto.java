/*
 * Turns the id column of every public base table except TBL_MIGRATIONS and TBL_SYNC_LOG into an
 * identity column, and removes then restores the sync-log triggers and the seven views built on
 * those tables. migrate reads the catalog four times and, through the helpers, queues all DDL on
 * one Statement. Nothing changes until the single executeBatch at the end, which runs the
 * statements in the order they were added. The helpers log and swallow errors from queuing, but a
 * failure inside the batch propagates out of migrate.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_2__Change_Manual_Module_Id_Auto extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        // Triggers and views are dropped before the id columns are altered and recreated afterwards
        stmt = context.getConnection().createStatement();
        // The exclusion list keeps the migration history table, the sync log itself and the seven
        // views out of the trigger pass. A trigger on tbl_sync_log would insert into tbl_sync_log
        // and fire again.
        ResultSet rs = context.getConnection().createStatement().executeQuery(
                "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('PUBLIC') AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', 'VEW_REVENUE', "
                + "'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', 'VEW_SALESMAN_NAME', 'VEW_TASK')"
        );
        // Each table gets three drops, one per event, named the way createDatabaseTrigger names
        // them.
        while (rs.next()) {
            dropDatabaseTrigger(stmt, rs.getString("table_name"), "insert");
            dropDatabaseTrigger(stmt, rs.getString("table_name"), "delete");
            dropDatabaseTrigger(stmt, rs.getString("table_name"), "update");
        }

        // Descending name order puts VEW_SALESMAN_NAME ahead of the three salesman views it
        // selects from, so the dependent view is dropped first.
        ResultSet rs1 = context.getConnection().createStatement().executeQuery(
                "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_type = 'VIEW' AND table_schema = 'PUBLIC' ORDER BY table_name DESC"
        );
        while (rs1.next()) {
            dropDatabaseViews(stmt, rs1.getString("table_name"));
        }

        // Only base tables are altered, so views listed in the catalog are skipped, and the two
        // excluded tables keep their id columns unchanged.
        ResultSet rs2 = context.getConnection().createStatement().executeQuery(
                "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_type = 'BASE TABLE' AND table_schema = 'PUBLIC' AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG') ORDER BY table_name DESC"
        );
        while (rs2.next()) {
            changeTableIdColumn(stmt, rs2.getString("table_name"));
        }

        // Uses the same table set as the drop pass, so each trigger dropped earlier in the batch
        // is recreated.
        ResultSet rs3 = context.getConnection().createStatement().executeQuery(
                "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('PUBLIC') AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', 'VEW_REVENUE', "
                + "'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', 'VEW_SALESMAN_NAME', 'VEW_TASK')"
        );
        while (rs3.next()) {
            createDatabaseTrigger(stmt, rs3.getString("table_name"), "insert");
            createDatabaseTrigger(stmt, rs3.getString("table_name"), "delete");
            createDatabaseTrigger(stmt, rs3.getString("table_name"), "update");
        }

        // Must be queued after the view drops: with IF NOT EXISTS, a view created while the old
        // one still existed would be skipped and then removed by the drop.
        createDatabaseViews(stmt);

        // Runs in order: trigger drops, view drops, id changes, trigger creations, view creations.
        // An error here fails the migration.
        stmt.executeBatch();
    }

    /**
     * In every CASE below, the stored text name is used when present; otherwise the name is looked
     * up in tbl_staff by the matching _id column.
     */
    private void createDatabaseViews(Statement stmt) {
        try {
            // category_name holds a category id here, and the LEFT JOIN keeps expenses that match
            // no category, with a null category name.
            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_expense AS "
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

            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_revenue AS "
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

            // Only invoices that name a salesman by text or by id are included.
            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman AS "
                    + "SELECT "
                    + "    id, "
                    + "    date, "
                    + "    CASE "
                    + "        WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id) "
                    + "        ELSE sales_man "
                    + "    END AS sales_man, "
                    + "    items, "
                    + "    payable "
                    + "FROM tbl_invoice AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_memorize_invoice AS "
                    + "SELECT "
                    + "    id, "
                    + "    date, "
                    + "    CASE"
                    + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = mi.sales_man_id)"
                    + "\t\tELSE sales_man "
                    + "    END AS sales_man, "
                    + "    items, "
                    + "    payable "
                    + "FROM tbl_memorize_invoice AS mi WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS "
                    + "SELECT "
                    + "    invoice_id, "
                    + "    date, "
                    + "    CASE"
                    + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
                    + "\t\tELSE sales_man "
                    + "    END AS sales_man, "
                    + "    items, "
                    + "    payable "
                    + "FROM tbl_invoice_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

            // Queued after the three views it reads from. UNION removes duplicates, so each
            // salesman name appears once.
            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_name AS"
                    + "\tSELECT sales_man FROM vew_salesman "
                    + "UNION "
                    + "SELECT sales_man FROM vew_salesman_memorize_invoice "
                    + "UNION "
                    + "SELECT sales_man FROM vew_salesman_invoice_return");

            stmt.addBatch("CREATE VIEW IF NOT EXISTS vew_task AS "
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

        } catch (SQLException ex) {
            // If one addBatch fails, the views after it in this method are not queued, but the
            // migration continues.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Queues one AFTER trigger that records an insert, update or delete on tableName as a
     * 'pending' row in tbl_sync_log.
     */
    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
        String oldORNew;
        // Inserts reference the new row, while updates and deletes reference the old one under the
        // same alias newrow, so for an update effected_row_id is the id from before the change.
        if (status.equals("insert")) {
            oldORNew = "NEW";
        } else {
            oldORNew = "OLD";
        }
        try {
            // Example: table TBL_ITEM with status 'update' gives tgr_tbl_item_log_update, AFTER
            // update ON tbl_item REFERENCING OLD ROW AS newrow, which logs ('update', 'pending',
            // current_timestamp, 'tbl_item', newrow.id).
            stmt.addBatch("CREATE TRIGGER "
                    + triggerName
                    + " AFTER "
                    + status
                    + " ON "
                    + tableName.toLowerCase()
                    + " "
                    + "REFERENCING "
                    + oldORNew
                    + " "
                    + "ROW AS newrow "
                    + "FOR EACH ROW INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                    + "VALUES('" + status + "', 'pending', current_timestamp, '" + tableName.toLowerCase() + "', newrow.id)");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Turns the id column into an identity column that continues after the current highest id
    private void changeTableIdColumn(Statement stmt, String tableName) {
        try {
            int id = 1;
            // Queued before the RESTART, since the column has to be an identity column before its
            // counter can be set.
            stmt.addBatch("ALTER TABLE " + tableName + " ALTER COLUMN id INTEGER GENERATED BY DEFAULT AS IDENTITY");
            // This query runs at once on its own statement while the ALTERs are only queued, so
            // the maximum is read before any batched statement has run.
            ResultSet rs = stmt.getConnection().createStatement().executeQuery("SELECT MAX(id) as id FROM " + tableName);
            if (rs.next()) {
                // MAX(id) on an empty table is null, which getInt reads as 0, so the restart value
                // is 1. With a highest id of 42, it is 43.
                id = rs.getInt("id") + 1;
            }
            stmt.addBatch("ALTER TABLE " + tableName + " ALTER COLUMN id RESTART WITH " + id);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void dropDatabaseViews(Statement stmt, String tableName) {
        try {
            stmt.addBatch("DROP VIEW IF EXISTS " + tableName);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The name must match createDatabaseTrigger's tgr_<lowercase table>_log_<status> pattern.
     * Otherwise the old trigger stays, and recreating it collides with it.
     */
    private void dropDatabaseTrigger(Statement stmt, String tableName, String status) {
        try {
            stmt.addBatch("DROP TRIGGER IF EXISTS tgr_" + tableName.toLowerCase() + "_log_" + status);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
