/*
 * Drops the insert, delete and update log triggers of each PUBLIC and SUPER table outside the
 * excluded list, then replaces tbl_sync_log with an empty table holding only last_updated_id. All
 * of these statements are queued on one Statement and run as a single batch at the end.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_6__Change_Database_Structure extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // The query runs on its own Statement so that the open ResultSet is not touched while stmt
        // collects the batch.
        ResultSet rs = context.getConnection().createStatement()
                .executeQuery("SELECT table_schema, table_name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('PUBLIC', 'SUPER') "
                        + " AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', 'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', 'VEW_SALESMAN_NAME', 'VEW_TASK')");

        while (rs.next()) {
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "insert");
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "delete");
            dropDatabaseTrigger(stmt, rs.getString("table_schema"), rs.getString("table_name"), "update");
        }

        // This is queued after the trigger drops, so the batch removes the triggers before the
        // table is dropped and recreated.
        stmt.addBatch("DROP TABLE tbl_sync_log");
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_sync_log (     last_updated_id                         INTEGER )");
        stmt.executeBatch();
    }

    private void dropDatabaseTrigger(Statement stmt, String tableSchema, String tableName, String status) {
        try {
            // The schema stays as given while the table name is lowercased, e.g. PUBLIC and
            // TBL_STOCK give PUBLIC.tgr_tbl_stock_log_insert.
            String triggerName = tableSchema + "." + "tgr_" + (tableName.toLowerCase()) + "_log_" + status + "";
            stmt.addBatch("DROP TRIGGER " + triggerName);
        } catch (SQLException ex) {
            Logger.getLogger(V1_0_6__Change_Database_Structure.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
