/*
 * Rebuilds the change-logging triggers. For each PUBLIC-schema table or view not in the exclusion
 * list, it queues drops of its insert, delete and update triggers, then queues fresh ones.
 * Everything runs as one batch, so every drop executes before any create. Each new trigger writes
 * a 'pending' row to tbl_sync_log when desktop auto-sync is on.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_1__Recreate_Trigger_For_Sync_Status extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();

        // INFORMATION_SCHEMA stores unquoted names in upper case, so the exclusion list is written
        // that way. The migrations table, the sync log and the listed VEW_ objects get no
        // triggers.
        ResultSet dropRs = cntxt.getConnection().createStatement().executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE "
                + "TABLE_SCHEMA IN ('PUBLIC') AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', "
                + "'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', "
                + "'VEW_SALESMAN_NAME', 'VEW_TASK')");
        while (dropRs.next()) {
            dropDatabaseTrigger(stmt, dropRs.getString("table_name"), "insert");
            dropDatabaseTrigger(stmt, dropRs.getString("table_name"), "delete");
            dropDatabaseTrigger(stmt, dropRs.getString("table_name"), "update");
        }

        // A second, fresh query for the same names is needed because dropRs has already been read
        // to the end.
        ResultSet createRs = cntxt.getConnection().createStatement().executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE "
                + "TABLE_SCHEMA IN ('PUBLIC') AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', "
                + "'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', "
                + "'VEW_SALESMAN_NAME', 'VEW_TASK')");
        while (createRs.next()) {
            createDatabaseTrigger(stmt, createRs.getString("table_name"), "insert");
            createDatabaseTrigger(stmt, createRs.getString("table_name"), "delete");
            createDatabaseTrigger(stmt, createRs.getString("table_name"), "update");
        }
        stmt.executeBatch();
    }

    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        // For example, table TBL_STOCK with status update gives tgr_tbl_stock_log_update, the same
        // name dropDatabaseTrigger removes.
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
        String oldORNew = "";
        // Inserts log the new row; deletes and updates log the old row. Either way the row is
        // aliased newrow and its id is logged, so every triggered table needs an id column.
        if (status.equals("insert")) {
            oldORNew = "NEW";
        } else {
            oldORNew = "OLD";
        }
        try {
            // desktop_auto_sync is read through a scalar subquery, so tbl_setting must hold
            // exactly one row. If addBatch throws, the error is logged and only that trigger is
            // skipped.
            stmt.addBatch("CREATE TRIGGER " + triggerName + " AFTER " + status + " ON " + tableName.toLowerCase() + " REFERENCING " + oldORNew + " ROW AS newrow "
                    + "FOR EACH ROW "
                    + "BEGIN ATOMIC IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) "
                    + "THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                    + "VALUES('" + status + "', 'pending', current_timestamp, '" + tableName.toLowerCase() + "', newrow.id); "
                    + "END IF; END;");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void dropDatabaseTrigger(Statement stmt, String tableName, String status) {
        try {
            stmt.addBatch("DROP TRIGGER IF EXISTS tgr_" + tableName.toLowerCase() + "_log_" + status);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
