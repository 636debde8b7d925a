/*
 * Recreates the user-setting table in the default schema, copies every row across from the table
 * of the same name in schema SUPER, and then drops that table and the SUPER schema. migrate
 * creates the table first and runs migrateTriggers on the same connection. Only then does it send
 * the copy and both drops as one batch. Errors from the trigger helpers are logged and swallowed,
 * while a failure in the table creation or the batch is thrown out of migrate.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_8__Move_TBL_USER_SETTING_From_Super_To_Public_Schema extends BaseJavaMigration {

    public void migrate(Context cntxt) throws Exception {
        String qry_create_table = "CREATE TABLE tbl_user_setting (" +
                "\tid INTEGER NOT NULL IDENTITY, PRIMARY KEY (ID), " +
                "\ttable_name VARCHAR(100), " +
                "\tcol_name VARCHAR(100), " + 
                "\tcol_name_urdu VARCHAR(100), " +
                "\tvisible BOOLEAN, " + 
                "\twidth DOUBLE, " + 
                "\tuser_id VARCHAR(100))";

        PreparedStatement ps = cntxt.getConnection().prepareStatement(qry_create_table);
        ps.executeUpdate();

        migrateTriggers(cntxt);
        
        Statement stm = cntxt.getConnection().createStatement();
        
        // SELECT * copies columns by position, so the SUPER table must have the same seven
        // columns, in the same order, as the table created above.
        stm.addBatch("INSERT INTO tbl_user_setting (SELECT * FROM super.tbl_user_setting)");
        
        stm.addBatch("DROP TABLE SUPER.tbl_user_setting");
        
        // Queued after the table drop, so that table is already gone from SUPER when the schema
        // itself is dropped.
        stm.addBatch("DROP SCHEMA SUPER");

        stm.executeBatch();
    }

	/**
	 * Creates the insert, delete and update triggers, then drops the three by the same names. Both
	 * helpers build the name from the lowercased table name, giving for example
	 * tgr_tbl_user_setting_log_insert.
	 */
	private void migrateTriggers(Context context) {
        createDatabaseTrigger(context.getConnection(), "tbl_user_setting", "insert");
        createDatabaseTrigger(context.getConnection(), "tbl_user_setting", "delete");
        createDatabaseTrigger(context.getConnection(), "tbl_user_setting", "update");

        dropDatabaseTrigger(context.getConnection(), "tbl_user_setting", "insert");
        dropDatabaseTrigger(context.getConnection(), "tbl_user_setting", "delete");
        dropDatabaseTrigger(context.getConnection(), "tbl_user_setting", "update");
	}

    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        String oldNew = "";
        if (status.equals("insert")) {
            oldNew = "NEW";
        } else {
            oldNew = "OLD";
        }
        
        String columnName = "";
        // The names are compared in upper case exactly as written, so "tbl_user_setting" matches
        // none of them and the logged key column is ID.
        if (tableName.equals("TBL_INVOICE_DETAIL")
                || tableName.equals("TBL_INVOICE_RETURN")
                || tableName.equals("TBL_INVOICE_RETURN_DETAIL")
                || tableName.equals("TBL_MEMORIZE_INVOICE_DETAIL")) {
            
            columnName = "P_KEY";
        } else {
            columnName = "ID";
        }

        // Failures are logged at SEVERE and not rethrown, so the caller goes on with the next
        // trigger.
        try {
            // Example: table "tbl_user_setting" with status "insert" gives trigger
            // tgr_tbl_user_setting_log_insert, AFTER insert, REFERENCING NEW ROW AS newrow, which
            // writes 'insert', 'pending', the time, the table name and newrow.ID into
            // tbl_sync_log.
            String qry_create_trigger = "CREATE TRIGGER tgr_" + tableName.toLowerCase().replaceFirst("TBL_", "") + "_log_" + status + " "
                    + "AFTER " + status + " ON " + tableName.toLowerCase() + " "
                    + "REFERENCING " + oldNew + " ROW AS newrow "
                    + "FOR EACH ROW "
                    + "INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                    + "VALUES ('" + status + "', 'pending', current_timestamp, '" + tableName.toLowerCase() + "', newrow." + columnName + ");";

            PreparedStatement ps = con.prepareStatement(qry_create_trigger);

            ps.executeUpdate();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void dropDatabaseTrigger(Connection con, String tableName, String status) {

        try {
            String qry_drop_trigger = "DROP TRIGGER tgr_" + tableName.toLowerCase() + "_log_" + status;

            PreparedStatement ps = con.prepareStatement(qry_drop_trigger);

            ps.executeUpdate();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
