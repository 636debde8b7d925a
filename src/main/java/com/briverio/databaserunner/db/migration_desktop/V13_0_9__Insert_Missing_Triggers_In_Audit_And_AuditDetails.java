/*
 * Adds six AFTER row triggers, one for each of insert, delete and update on tbl_audit and
 * tbl_audit_detail. Each trigger writes a pending row to tbl_sync_log whenever desktop_auto_sync
 * in tbl_setting is true. createDatabaseTrigger only builds and queues the CREATE TRIGGER text,
 * and migrate then runs all six in one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_9__Insert_Missing_Triggers_In_Audit_And_AuditDetails extends BaseJavaMigration {

    Statement stmt = null;

    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        createDatabaseTrigger(stmt, "tbl_audit", "insert");
        createDatabaseTrigger(stmt, "tbl_audit", "delete");
        createDatabaseTrigger(stmt, "tbl_audit", "update");
        createDatabaseTrigger(stmt, "tbl_audit_detail", "insert");
        createDatabaseTrigger(stmt, "tbl_audit_detail", "delete");
        createDatabaseTrigger(stmt, "tbl_audit_detail", "update");
        stmt.executeBatch();
    }

    private void createDatabaseTrigger(Statement stmt, String tableName, String status) {
        // For tbl_audit and insert this gives tgr_tbl_audit_log_insert.
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + status;
        String oldORNew;
        // An insert has only a new row, while delete and update reference the old row. Either way
        // it is aliased as newrow, so the body reads newrow.id.
        if (status.equals("insert")) {
            oldORNew = "NEW";
        } else {
            oldORNew = "OLD";
        }
        try {
            // The status string is used twice, as the trigger event and as the operation value
            // written to tbl_sync_log.
            stmt.addBatch("CREATE TRIGGER " + triggerName + " AFTER " + status + " ON " + tableName.toLowerCase() + " REFERENCING " + oldORNew + " ROW AS newrow FOR EACH ROW BEGIN ATOMIC IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) VALUES('" + status + "', 'pending', current_timestamp, '" + tableName.toLowerCase() + "', newrow.id); END IF; END;");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
