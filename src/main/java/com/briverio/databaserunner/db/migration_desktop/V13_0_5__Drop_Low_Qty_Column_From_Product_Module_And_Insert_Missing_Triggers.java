/*
 * Drops tbl_product's low_qty column and creates sync-log triggers for tbl_product and the four
 * invoice detail tables. The three product triggers are dropped first and the column second; then
 * fifteen CREATE TRIGGER statements built by createDatabaseTrigger are queued on a third Statement
 * and run by one executeBatch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_5__Drop_Low_Qty_Column_From_Product_Module_And_Insert_Missing_Triggers extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();
        // These drops need the triggers to exist; otherwise executeBatch throws and low_qty is
        // never dropped.
        stmt.addBatch("DROP TRIGGER tgr_tbl_product_log_insert");
        stmt.addBatch("DROP TRIGGER tgr_tbl_product_log_update");
        stmt.addBatch("DROP TRIGGER tgr_tbl_product_log_delete");
        stmt.executeBatch();

        Statement stmt2 = cntxt.getConnection().createStatement();
        stmt2.addBatch("ALTER TABLE tbl_product DROP COLUMN low_qty");
        stmt2.executeBatch();

        Statement stmt3 = cntxt.getConnection().createStatement();
        // Each call adds one statement to stmt3's batch, named tgr_ plus table plus _log_ plus
        // status; for example, tbl_product with delete gives tgr_tbl_product_log_delete.
        createDatabaseTrigger(stmt3, "tbl_product", "insert");
        createDatabaseTrigger(stmt3, "tbl_product", "delete");
        createDatabaseTrigger(stmt3, "tbl_product", "update");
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
        // The fifteen queued statements run here in the order added, and a failure in any of them
        // makes executeBatch throw out of migrate.
        stmt3.executeBatch();

    }

    /**
     * Adds one CREATE TRIGGER for tableName and status to stmt's batch without executing it, and
     * logs and swallows any SQLException from addBatch.
     */
    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
        String oldORNew;
        // insert binds the NEW row and any other status binds the OLD row, both under the alias
        // newrow, so the logged id is the affected row's id.
        if (status.equals("insert")) {
            oldORNew = "NEW";
        } else {
            oldORNew = "OLD";
        }
        try {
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
