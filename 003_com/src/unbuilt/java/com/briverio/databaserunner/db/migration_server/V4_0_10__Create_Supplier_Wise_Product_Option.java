/*
 * Flyway migration that creates tbl_supplier_product and row triggers on it, all queued in one
 * JDBC batch. migrate adds the CREATE TABLE first and then calls createDatabaseTrigger for insert,
 * delete and update, so the table exists before the triggers that name it; executeBatch runs them
 * in that order. Each trigger appends a row to tbl_sync_log with the time, table name, affected ID
 * and operation.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_10__Create_Supplier_Wise_Product_Option extends BaseJavaMigration {

    @Override
    public void  migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();

        //start table creation
        //create supplier_product
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier_product ("
                + "     id                                      Int PRIMARY KEY,"
                + "     supplier_id                             VarChar(1000),"
                + "     product_id                              VarChar(1000) )");
        //end table creation

        //start database trigger __________________________supplier_product__________________________________
        createDatabaseTrigger(stmt, "tbl_supplier_product", "insert");
        createDatabaseTrigger(stmt, "tbl_supplier_product", "delete");
        createDatabaseTrigger(stmt, "tbl_supplier_product", "update");
        //end databases trigger__________________________supplier_product__________________________________

        stmt.executeBatch();

    }




    /**
     * Builds and queues one trigger. status is used both as the SQL trigger event and as the
     * operation text stored in the log. For "insert" this gives trigger
     * tgr_supplier_product_log_insert, which writes NEW.ID with 'insert'.
     */
    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        String oldNew = "";
        // An inserted row has only NEW values and a deleted row only OLD values, so insert reads
        // NEW while delete and update read OLD.
        if (status.equals("insert")) {
            oldNew = "NEW";
        } else {
            oldNew = "OLD";
        }
        String columnName = "ID";
        try {
            stmt.addBatch("CREATE TRIGGER tgr_" + tableName.replaceFirst("tbl_", "") + "_log_"
                    + status + " AFTER " + status + " ON " + tableName.toLowerCase()
                    + "  FOR EACH ROW "
                    + "INSERT INTO tbl_sync_log(update_time, effected_table_name, "
                    + "effected_row_id, operation) "
                    + "VALUES(CURRENT_TIMESTAMP, '" + tableName.toLowerCase() + "', "
                    + oldNew + "." + columnName + ", '"
                    + status + "')");

        } catch (SQLException ex) {
            // A failure to queue is only logged, so the batch still runs without that trigger.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
