/*
 * Removes the per-table sync-log triggers and replaces tbl_sync_log with a table whose one column
 * is last_updated_id. It reads the same table list as V1_0_3, this time with each table's schema.
 * For each table it queues three DROP TRIGGER statements, then the DROP TABLE and the CREATE
 * TABLE. The whole batch runs in that order at the end.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_6__Change_Database_Structure extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        ResultSet rs = context.getConnection().createStatement()
                .executeQuery("SELECT table_schema, table_name FROM INFORMATION_SCHEMA.TABLES "
                        + "WHERE TABLE_SCHEMA IN ('PUBLIC', 'SUPER')  AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG',"
                        + " 'VEW_EXPENSE', 'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE',"
                        + " 'VEW_SALESMAN_NAME', 'VEW_TASK')");

        while (rs.next()) {
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "insert");
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "delete");
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "update");
        }

        // Queued after every trigger drop, so the triggers that insert into tbl_sync_log are
        // already removed in the batch before the table goes.
        stmt.addBatch("DROP TABLE tbl_sync_log");
        // The recreated table keeps no operation, table name or row id; only last_updated_id
        // remains.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_sync_log (" +
                 "     last_updated_id                         INTEGER "+
                 ")");
        
        stmt.executeBatch();
    }
    
    
    private void dropDatabaseTrigger(Statement stmt, String tableSchema, String tableName, String status) {
        try {
            // The schema comes from the query, so the name rebuilds V1_0_3's trigger names, e.g.
            // PUBLIC.tgr_tbl_invoice_log_insert. With no IF EXISTS, each named trigger must exist
            // when the batch runs.
            String triggerName = tableSchema + ".tgr_" + tableName.toLowerCase() + "_log_" + status;
            stmt.addBatch("DROP TRIGGER " + triggerName);
            
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
