/*
 * Adds row-level triggers that write a record into PUBLIC.TBL_SYNC_LOG after each insert, delete
 * and update on the application's tables. migrate lists the tables in the PUBLIC and SUPER schemas
 * from INFORMATION_SCHEMA, skipping the names in its exclusion list. For each remaining table it
 * has createDatabaseTrigger queue three CREATE TRIGGER statements on one shared Statement. The
 * whole batch runs only after the listing is finished. It needs the tables and tbl_sync_log from
 * the 1.0.1 migration to exist already.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Create_Database_Trigger extends BaseJavaMigration { 

    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stmt = cntxt.getConnection().createStatement();
        Statement s = cntxt.getConnection().createStatement();
        // Excluding TBL_SYNC_LOG keeps the triggers' own log inserts from firing more triggers.
        // The names are upper case because the catalog stores unquoted identifiers that way, which
        // is also what the equals tests below compare against.
        ResultSet rs = s.executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES "
            + "WHERE TABLE_SCHEMA IN ('PUBLIC', 'SUPER') "
            + " AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', 'VEW_REVENUE', "
            + "'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', "
            + "'VEW_SALESMAN_NAME', 'VEW_TASK')");
        while (rs.next()) {
            createDatabaseTrigger(stmt, rs.getString("table_name"), "insert");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "delete");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "update");
        }
        stmt.executeBatch();
    }
    
    private void createDatabaseTrigger(Statement stmt, String tableName, String status){
        String oldNew = "";
        String publicSuper = "";
        // Insert triggers read the NEW row, while delete and update triggers read the OLD one.
        // Both are aliased newrow, so for an update the logged key is the value before the change.
        if (status.equals("insert")) {
            oldNew = "NEW";
        } else {
            oldNew = "OLD";
        }
        if(tableName.equals("TBL_USER_SETTING")) {
            publicSuper = "SUPER.";
        } else {
            publicSuper = "PUBLIC.";
        }
        String columnName = "";
        // These four tables are keyed by p_key, and TBL_INVOICE_RETURN has no id column at all.
        // For example, delete on TBL_INVOICE_DETAIL yields trigger
        // tgr_tbl_invoice_detail_log_delete, which logs newrow.P_KEY.
        if(tableName.equals("TBL_INVOICE_DETAIL") || tableName.equals("TBL_INVOICE_RETURN")
            || tableName.equals("TBL_INVOICE_RETURN_DETAIL") || tableName.equals("TBL_MEMORIZE_INVOICE_DETAIL")) {
            columnName = "P_KEY";
        }else {
            columnName = "ID";
        }
        try {
            String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status + "";
            stmt.addBatch("CREATE TRIGGER IF NOT EXISTS " + triggerName + " AFTER " + status + " ON " + publicSuper + tableName.toLowerCase() + " "
                + "REFERENCING " + oldNew + " ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, update_time, effected_table_name, effected_row_id) "
                + "VALUES('" + status + "', current_timestamp, '" + tableName.toLowerCase() + "', newrow."+ columnName +");");
        } catch (SQLException ex) {
            // A failure to queue one trigger is logged and skipped, so the remaining triggers are
            // still queued and executed.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
