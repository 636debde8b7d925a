/*
 * Installs row-level triggers that record inserts, updates and deletes as entries in tbl_sync_log.
 * migrate reads table names from the catalog and calls createDatabaseTrigger three times per
 * table, then adds three hand-written triggers for tbl_user that also consult earlier log entries.
 * Each generic trigger writes the operation, the status pending, a timestamp, the table name and
 * the row key.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_8__Create_Database_Trigger extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        // The catalog is filtered by upper-case names, the same form createDatabaseTrigger
        // compares against; the excluded names keep the log table, the migration history and the
        // listed views out of the loop.
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('PUBLIC', 'SUPER')  AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG', 'VEW_EXPENSE', 'VEW_REVENUE', 'VEW_SALESMAN', 'VEW_SALESMAN_INVOICE_RETURN', 'VEW_SALESMAN_MEMORIZE_INVOICE', 'VEW_SALESMAN_NAME', 'VEW_TASK')");
        while (rs.next()) {
            createDatabaseTrigger(cntxt.getConnection(), rs.getString("table_name"), "insert");
            createDatabaseTrigger(cntxt.getConnection(), rs.getString("table_name"), "delete");
            createDatabaseTrigger(cntxt.getConnection(), rs.getString("table_name"), "update");
        }
        
        PreparedStatement ps = cntxt.getConnection().prepareStatement("CREATE TRIGGER tgr_update_sync_log_insert_user\n" +
                                                                        "AFTER INSERT ON tbl_user REFERENCING NEW ROW AS new_row FOR EACH ROW\n" +
                                                                        "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation, status)\n" +
                                                                        "VALUES(CURRENT_TIMESTAMP, 'tbl_user', new_row.id, 'insert', 'pending');");
        ps.executeUpdate();
        
        // The update trigger copies from the newest non-cancelled log entry for this user: if that
        // entry is pending, the new update entry is written as cancel, otherwise as pending. With
        // no earlier entry the SELECT is empty and nothing is logged. For example, a pending
        // insert followed by an update yields an update entry with status cancel.
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("CREATE TRIGGER tgr_update_sync_log_update_user\n" +
                                                                        "AFTER UPDATE ON tbl_user REFERENCING OLD ROW AS old_row FOR EACH ROW\n" +
                                                                        "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation, status)\n" +
                                                                        "SELECT CURRENT_TIMESTAMP, 'tbl_user', old_row.id, 'update', CASE status WHEN 'pending' THEN 'cancel' ELSE 'pending' END FROM tbl_sync_log\n" +
                                                                        "WHERE effected_table_name = 'tbl_user' AND effected_row_id = old_row.id AND NOT status = 'cancel' ORDER BY id DESC LIMIT 1;");
        ps1.executeUpdate();
        
        // BEGIN ATOMIC runs both steps as one unit: the delete is logged the same way as an
        // update, then any still-pending insert entries for this user are marked cancel.
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("CREATE TRIGGER tgr_update_sync_log_delete_user\n" +
                                                                        "AFTER DELETE ON tbl_user REFERENCING OLD ROW AS old_row FOR EACH ROW\n" +
                                                                        "BEGIN ATOMIC\n" +
                                                                        "  INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation, status)\n" +
                                                                        "  SELECT CURRENT_TIMESTAMP, 'tbl_user', old_row.id, 'delete', CASE status WHEN 'pending' THEN 'cancel' ELSE 'pending' END FROM tbl_sync_log\n" +
                                                                        "  WHERE effected_table_name = 'tbl_user' AND effected_row_id = old_row.id AND NOT status = 'cancel' ORDER BY id DESC LIMIT 1;\n" +
                                                                        "\n" +
                                                                        "  UPDATE tbl_sync_log SET status = 'cancel'\n" +
                                                                        "  WHERE effected_table_name = 'tbl_user' AND effected_row_id = old_row.id AND operation = 'insert' AND status = 'pending';\n" +
                                                                        "END");
        ps2.executeUpdate();
    }
    
    /**
     * Builds and runs one CREATE TRIGGER for a table and an operation. Inserts use the NEW row,
     * while updates and deletes use the OLD one. TBL_USER_SETTING is addressed in the SUPER schema
     * and every other table in PUBLIC, and four invoice tables are keyed by P_KEY, the rest by ID.
     * For TBL_INVOICE_DETAIL and delete, the trigger fires after a delete on
     * PUBLIC.tbl_invoice_detail and logs 'delete', 'pending', 'tbl_invoice_detail' and the old
     * row's P_KEY.
     */
    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        String oldNew = "";
        String publicSuper = "";
        if(status.equals("insert")) {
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
        if(tableName.equals("TBL_INVOICE_DETAIL") || tableName.equals("TBL_INVOICE_RETURN") || tableName.equals("TBL_INVOICE_RETURN_DETAIL") || tableName.equals("TBL_MEMORIZE_INVOICE_DETAIL")) {
            columnName = "P_KEY";
        } else {
            columnName = "ID";
        }
        try {
            PreparedStatement ps = con.prepareStatement("CREATE TRIGGER tgr_"+ tableName.toLowerCase().replaceFirst("TBL_", "") +"_log_"+ status +" AFTER "+ status +" ON "+ publicSuper + tableName.toLowerCase() +" REFERENCING "+ oldNew +" ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('"+ status +"', 'pending', current_timestamp, '"+ tableName.toLowerCase() +"', newrow."+ columnName +");");
            ps.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
