/*
 * Adds sync-logging triggers to the tables of the current schema. The schema's table names are
 * queried, and for each one createDatabaseTrigger issues three AFTER triggers, for insert, update
 * and delete. Each trigger appends a tbl_sync_log row naming the table, the affected row's ID and
 * the operation.
 */
package com.briverio.databaserunner.db.migration_server;

import com.briverio.databaserunner.db.server.ContractMaria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Create_All_Database_Trigger extends BaseJavaMigration
{

    Statement stmt1;

    @Override
    public void migrate(Context context) throws Exception
    {

        stmt1 = context.getConnection().createStatement();

        // tbl_sync_log is left out because the triggers insert into it. The schema name comes from
        // ContractMaria.getDbName().
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_name NOT IN ('tbl_migrations', 'tbl_sync_log', 'vew_expense', 'vew_revenue', 'vew_salesman', 'vew_salesman_invoice_return', 'vew_salesman_memorize_invoice', 'vew_salesman_name', 'vew_task', 'vew_salesman_item_return') and TABLE_SCHEMA = '" + ContractMaria.getDbName() + "' and TABLE_NAME LIKE 'tbl_%'");

        while (rs.next())
        {
            // The tbl_ prefix is stripped here and added back in the trigger SQL; tbl_product
            // gives trigger tgr_product_log_insert on tbl_product.
            createDatabaseTrigger(context.getConnection(), rs.getString("table_name").replaceFirst("tbl_", ""), "insert");
            createDatabaseTrigger(context.getConnection(), rs.getString("table_name").replaceFirst("tbl_", ""), "update");
            createDatabaseTrigger(context.getConnection(), rs.getString("table_name").replaceFirst("tbl_", ""), "delete");

        }

        stmt1.executeBatch();

    }

    private void createDatabaseTrigger(Connection con, String tableName, String status)
    {
        String newOld = "";

        // Inserted rows are logged by their new ID; updated and deleted rows, and any other
        // status, by their old ID.
        if(status.equals("insert"))
        {
            newOld = "new";
        }else
        {
            newOld = "old";
        }

        PreparedStatement ps;
        try
        {

            ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();

        }
        catch(SQLException ex)
        {
            // A failed trigger is only logged, so the loop goes on to the next trigger and the
            // migration still succeeds.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
