/*
 * Drops the low_qty column from tbl_product between removing and recreating its three sync-logging
 * triggers. The table ends with the same insert, update and delete triggers it had before.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_9__Drop_Low_Qty_Column_From_Product_Module extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        // All three triggers must exist, since DROP TRIGGER without IF EXISTS makes executeBatch
        // throw and stops the migration before the column drop.
        stmt.addBatch("DROP TRIGGER tgr_product_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_product_log_update");
        stmt.addBatch("DROP TRIGGER tgr_product_log_delete");
        
        stmt.executeBatch();
        
        Statement stmt1 = context.getConnection().createStatement();
        
        // Runs on its own Statement after the trigger batch has finished.
        stmt1.addBatch("ALTER TABLE tbl_product DROP COLUMN low_qty");
        
        stmt1.executeBatch();
        
        createDatabaseTrigger(context.getConnection(), "product", "insert");
        createDatabaseTrigger(context.getConnection(), "product", "update");
        createDatabaseTrigger(context.getConnection(), "product", "delete");

    }
    
    private void createDatabaseTrigger(Connection con, String tableName, String status)
    {
        String newOld = "";

        // Inserts are logged by new.ID, every other status by old.ID.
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
            // Errors are only logged; the migration still completes if a trigger cannot be
            // created.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
