/*
 * Installs row-level logging triggers on each table in the PUBLIC and SUPER schemas, except the
 * tables and views named in the exclusion list. Each trigger writes the operation, the current
 * timestamp, the lower-case table name and the affected row's key into PUBLIC.TBL_SYNC_LOG.
 * migrate reads the table list, then calls createDatabaseTrigger once each for insert, delete and
 * update. That method only queues a CREATE TRIGGER statement on the shared Statement. Nothing
 * reaches the database until the single executeBatch at the end. The table list is read through
 * its own Statement, separate from the one that collects the batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Create_Database_Trigger extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement()
                .executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('PUBLIC', 'SUPER') "
                        + " AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG',"
                        + " 'VEW_EXPENSE', 'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE',"
                        + " 'VEW_SALESMAN_NAME', 'VEW_TASK')");

        while (rs.next()) {
            createDatabaseTrigger(stmt, rs.getString("table_name"), "insert");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "delete");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "update");
        }
        
        // Runs every queued CREATE TRIGGER in one batch, so with N qualifying tables it sends 3 ×
        // N statements.
        stmt.executeBatch();
    }
    
    
    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        
        String oldNew = "";
        String publicSuper = "";
        
        
        // Insert triggers read the NEW row; delete and update triggers read the OLD row. Both are
        // aliased as newrow, so an update logs the key as it was before the change.
        if (status.equals("insert")) {
            oldNew = "NEW";
        } else {
            oldNew = "OLD";
        }
        
        
        // TBL_USER_SETTING is the only table addressed through SUPER. Every other name, including
        // any other table the query finds in SUPER, gets the PUBLIC. prefix.
        if (tableName.equals("TBL_USER_SETTING")) {
            publicSuper = "SUPER.";
        } else {
            publicSuper = "PUBLIC.";
        }
        
        
        String columnName = ""; 
        // These four tables are logged by their P_KEY column, and every other table by ID, so each
        // listed table must have the column chosen here.
        if (tableName.equals("TBL_INVOICE_DETAIL") || tableName.equals("TBL_INVOICE_RETURN")
                || tableName.equals("TBL_INVOICE_RETURN_DETAIL") || tableName.equals("TBL_MEMORIZE_INVOICE_DETAIL")) {
                columnName = "P_KEY";
        } else {
                columnName = "ID";
        }
        
        try {
            // For TBL_INVOICE and "delete", this builds tgr_tbl_invoice_log_delete, AFTER delete
            // ON PUBLIC.tbl_invoice REFERENCING OLD ROW AS newrow, and logs newrow.ID. With IF NOT
            // EXISTS, a trigger of the same name that already exists is left as it is.
            String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
            stmt.addBatch("CREATE TRIGGER IF NOT EXISTS " + triggerName
                    + " AFTER " + status + " ON " + publicSuper + tableName.toLowerCase() + " REFERENCING " + oldNew + " ROW AS newrow FOR EACH ROW "
                    + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, update_time, effected_table_name, effected_row_id) "
                    + "VALUES('" + status + "', current_timestamp, '" + tableName.toLowerCase() + "', newrow." + columnName + ");");

        } catch (SQLException ex) {
            // If addBatch fails, the error is logged and only that one trigger is left out; the
            // other tables and operations are still queued.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
