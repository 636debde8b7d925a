/*
 * Adds change-logging triggers to every tbl_ table in the ContractMaria.DB_NAME schema. migrate
 * lists the tables from INFORMATION_SCHEMA, has createDatabaseTrigger queue an insert, a delete
 * and an update trigger for each one, and sends them all in one batch. Each trigger inserts a
 * tbl_sync_log row holding the table name, the row's key and the operation. The query runs on its
 * own Statement, while stmt only collects the batch.
 */
package com.briverio.databaserunner.db.migration_server;

import com.briverio.databaserunner.db.server.ContractMaria;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Create_Database_Trigger extends BaseJavaMigration
{
    @Override
    public void migrate(Context context) throws Exception
    {
        Statement stmt = context.getConnection().createStatement();
        // Filtering on TABLE_SCHEMA keeps out same-named tables in other schemas. tbl_sync_log is
        // excluded so that the log's own inserts are not logged.
        ResultSet rs = context.getConnection().createStatement().executeQuery(
                "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_name NOT " +
                        "IN ('tbl_migrations', 'tbl_sync_log', 'vew_expense', 'vew_revenue', " +
                        "'vew_salesman', 'vew_salesman_invoice_return', 'vew_salesman_memorize_invoice', 'vew_salesman_name', 'vew_task') and " +
                        "TABLE_SCHEMA = '"+ContractMaria.DB_NAME+"' and TABLE_NAME LIKE 'tbl_%'");
        while (rs.next())
        {
            // For tbl_customer this loop queues tgr_customer_log_insert, tgr_customer_log_delete
            // and tgr_customer_log_update.
            createDatabaseTrigger(stmt, rs.getString("table_name"), "insert");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "delete");
            createDatabaseTrigger(stmt, rs.getString("table_name"), "update");
        }
        stmt.executeBatch();
    }

    private void dropDatabaseTrigger(Connection con, String tableName, String status)
    {
    }

    // Queues a trigger that records each row change in tbl_sync_log;
    // updates on tbl_user also copy the new password to tbl_buiz_info.
    private void createDatabaseTrigger(Statement stmt, String tableName, String status)
    {
        // An insert trigger has only a NEW row and a delete trigger only an OLD one. Updates use
        // OLD, which holds the key the row had before the change.
        String oldNew = "";
        if (status.equals("insert"))
            oldNew = "NEW";
        else
            oldNew = "OLD";

        // These tables are keyed by p_key instead of id
        String columnName = "";
        if (tableName.equals("tbl_invoice_detail") || tableName.equals("tbl_invoice_return") ||
                tableName.equals("tbl_invoice_return_detail") || tableName.equals("tbl_memorize_invoice_detail"))
            columnName = "P_KEY";
        else
            columnName = "ID";
        try
        {
            // tbl_user's update trigger is a BEGIN...END block with two statements. Its password
            // subquery must return at most one business_name, otherwise the update on tbl_user
            // fails.
            if (tableName.equals("tbl_user") && status.equals("update"))
                stmt.addBatch("CREATE TRIGGER tgr_" + tableName.replaceFirst("tbl_", "") + "_log_" + status +
                        " AFTER " + status + " ON " + tableName.toLowerCase() + "  " +
                        "FOR EACH ROW begin " +
                        "INSERT INTO tbl_sync_log(update_time, effected_table_name, " +
                        "effected_row_id, operation) " +
                        "VALUES(CURRENT_TIMESTAMP, '" + tableName.toLowerCase() + "', " +
                        oldNew + "." + columnName + ", '" +
                        status + "');" +
                        "update tbl_buiz_info set password = new.password " +
                        "where full_name = (select business_name from tbl_expire_project " +
                        "where business_name_and_id = old.business_id); end");
            else
                stmt.addBatch("CREATE TRIGGER tgr_" + tableName.replaceFirst("tbl_", "") + "_log_" + status +
                        " AFTER " + status + " ON " + tableName.toLowerCase() + "  " +
                        "FOR EACH ROW " +
                        "INSERT INTO tbl_sync_log(update_time, effected_table_name, " +
                        "effected_row_id, operation) " +
                        "VALUES(CURRENT_TIMESTAMP, '" + tableName.toLowerCase() + "', " +
                        oldNew + "." + columnName + ", '" +
                        status + "')");

        } catch (SQLException ex)
        {
            // Only addBatch itself can throw here. Errors in the trigger SQL appear later, from
            // executeBatch in migrate.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
