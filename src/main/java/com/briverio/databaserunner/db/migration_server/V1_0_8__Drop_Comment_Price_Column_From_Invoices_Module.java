/*
 * Drops the comment column from four detail tables while keeping their sync logging. Control runs
 * in three steps: the twelve logging triggers on those tables are dropped, then the columns are
 * dropped, then createDatabaseTrigger recreates the same twelve triggers with the same definition.
 * Each step finishes before the next begins, so the tables lack logging triggers only between the
 * first and last step.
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

public class V1_0_8__Drop_Comment_Price_Column_From_Invoices_Module extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        // DROP TRIGGER has no IF EXISTS, so every listed trigger must exist. If one is missing,
        // executeBatch throws and the columns are left untouched.
        stmt.addBatch("DROP TRIGGER tgr_invoice_detail_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_invoice_detail_log_update");
        stmt.addBatch("DROP TRIGGER tgr_invoice_detail_log_delete");
        
        stmt.addBatch("DROP TRIGGER tgr_invoice_return_detail_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_invoice_return_detail_log_update");
        stmt.addBatch("DROP TRIGGER tgr_invoice_return_detail_log_delete");
        
        stmt.addBatch("DROP TRIGGER tgr_item_wise_return_detail_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_item_wise_return_detail_log_update");
        stmt.addBatch("DROP TRIGGER tgr_item_wise_return_detail_log_delete");
        
        stmt.addBatch("DROP TRIGGER tgr_memorize_invoice_detail_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_memorize_invoice_detail_log_update");
        stmt.addBatch("DROP TRIGGER tgr_memorize_invoice_detail_log_delete");
        
        stmt.executeBatch();
        
        // A second Statement holds the column drops, so they run only after all the triggers are
        // gone.
        Statement stmt1 = context.getConnection().createStatement();
        
        // Each table must have a comment column; otherwise this batch throws before the triggers
        // are recreated.
        stmt1.addBatch("ALTER TABLE tbl_invoice_detail DROP COLUMN comment");
        stmt1.addBatch("ALTER TABLE tbl_invoice_return_detail DROP COLUMN comment");
        stmt1.addBatch("ALTER TABLE tbl_item_wise_return_detail DROP COLUMN comment");
        stmt1.addBatch("ALTER TABLE tbl_memorize_invoice_detail DROP COLUMN comment");
        
        stmt1.executeBatch();
        
        // Recreation is three calls per table, for insert, update and delete, giving back the
        // twelve triggers dropped above.
        createDatabaseTrigger(context.getConnection(), "invoice_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "invoice_detail", "update");
        createDatabaseTrigger(context.getConnection(), "invoice_detail", "delete");
        createDatabaseTrigger(context.getConnection(), "invoice_return_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "invoice_return_detail", "update");
        createDatabaseTrigger(context.getConnection(), "invoice_return_detail", "delete");
        createDatabaseTrigger(context.getConnection(), "item_wise_return_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "item_wise_return_detail", "update");
        createDatabaseTrigger(context.getConnection(), "item_wise_return_detail", "delete");
        createDatabaseTrigger(context.getConnection(), "memorize_invoice_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "memorize_invoice_detail", "update");
        createDatabaseTrigger(context.getConnection(), "memorize_invoice_detail", "delete");

    }
    
    private void createDatabaseTrigger(Connection con, String tableName, String status)
    {
        String newOld = "";

        // insert logs new.ID; update, delete and any other status log old.ID.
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

            // Example: (invoice_detail, update) creates tgr_invoice_detail_log_update on
            // tbl_invoice_detail, which writes a tbl_sync_log row with tbl_invoice_detail, old.ID
            // and update.
            ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();

        }
        catch(SQLException ex)
        {
            // A failure is logged and not rethrown, so a trigger that cannot be created leaves the
            // migration marked successful without it.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
