/*
 * Drops the twelve sync-log triggers on four invoice detail tables, then the comment column of
 * each of those tables, then queues CREATE TRIGGER statements for the same tables on a third
 * Statement through createDatabaseTrigger. Each batch runs to completion before the next Statement
 * is created, so columns are dropped only after all twelve DROP TRIGGER statements have succeeded.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_1__Drop_Comment_Price_Column_From_Invoices_Module extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();

        // There is no IF EXISTS here, so each of these twelve triggers must already exist;
        // otherwise executeBatch throws and migrate stops before any column is dropped.
        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_detail_log_insert;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_detail_log_update;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_detail_log_delete;");

        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_return_detail_log_insert;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_return_detail_log_update;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_invoice_return_detail_log_delete;");

        stmt.addBatch("DROP TRIGGER tgr_tbl_item_wise_return_detail_log_insert;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_item_wise_return_detail_log_update;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_item_wise_return_detail_log_delete;");

        stmt.addBatch("DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_insert;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_update;");
        stmt.addBatch("DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_delete;");

        stmt.executeBatch();
        
        //Delete Columns

        Statement stmt2 = cntxt.getConnection().createStatement();

        stmt2.addBatch("ALTER TABLE tbl_invoice_detail DROP COLUMN comment;");

        stmt2.addBatch("ALTER TABLE tbl_invoice_return_detail DROP COLUMN comment;");

        stmt2.addBatch("ALTER TABLE tbl_item_wise_return_detail DROP COLUMN comment;");

        stmt2.addBatch("ALTER TABLE tbl_memorize_invoice_detail DROP COLUMN comment;");

        stmt2.executeBatch();

        Statement stmt3 = cntxt.getConnection().createStatement();

        // Each call adds one CREATE TRIGGER statement to stmt3's batch; tbl_invoice_detail with
        // insert gives tgr_tbl_invoice_detail_log_insert, the same name the first batch dropped.
        createDatabaseTrigger(stmt3, "tbl_invoice_detail", "insert");
        createDatabaseTrigger(stmt3, "tbl_invoice_detail", "delete");
        createDatabaseTrigger(stmt3, "tbl_invoice_detail", "update");

        createDatabaseTrigger(stmt3, "tbl_invoice_return_detail", "insert");
        createDatabaseTrigger(stmt3, "tbl_invoice_return_detail", "delete");
        createDatabaseTrigger(stmt3, "tbl_invoice_return_detail", "update");

        createDatabaseTrigger(stmt3, "tbl_item_wise_return_detail", "insert");
        createDatabaseTrigger(stmt3, "tbl_item_wise_return_detail", "delete");
        createDatabaseTrigger(stmt3, "tbl_item_wise_return_detail", "update");

        createDatabaseTrigger(stmt3, "tbl_memorize_invoice_detail", "insert");
        createDatabaseTrigger(stmt3, "tbl_memorize_invoice_detail", "delete");
        createDatabaseTrigger(stmt3, "tbl_memorize_invoice_detail", "update");
    }

    /**
     * Builds one CREATE TRIGGER statement for tableName and status and adds it to stmt's batch
     * without executing it. status has to be insert, update or delete, because it serves as the
     * trigger event and as the logged operation. An SQLException from addBatch is logged and
     * swallowed, so that one trigger is left out of the batch while migrate carries on.
     */
    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
        String oldORNew;
        // Only insert binds the NEW row; update and delete both bind the OLD row under the same
        // alias newrow, so an update logs the id held before the change.
        if (status.equals("insert")) {
            oldORNew = "NEW";
        } else {
            oldORNew = "OLD";
        }
        try {
            // The trigger writes a 'pending' tbl_sync_log row only when desktop_auto_sync read
            // from tbl_setting is true; false or NULL skips the insert.
            stmt.addBatch("CREATE TRIGGER " + triggerName + " AFTER " + status + " ON " + tableName.toLowerCase() + " REFERENCING " + oldORNew + " ROW AS newrow FOR EACH ROW "
                    + "BEGIN ATOMIC "
                    + "IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) THEN "
                    + "INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) VALUES('" + status + "', 'pending', current_timestamp, '" + tableName.toLowerCase() + "', newrow.id); "
                    + "END IF; END;");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
