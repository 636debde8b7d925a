/*
 * Removes the audit_id column from tbl_audit, placing the change between dropping and recreating
 * the three sync-log triggers on that table. The triggers are named tgr_tbl_audit_log_insert,
 * tgr_tbl_audit_log_delete and tgr_tbl_audit_log_update, and each writes a tbl_sync_log row for
 * every changed tbl_audit row. A failed column drop is logged and rethrown, which ends migrate
 * before the triggers are rebuilt; trigger errors are only logged.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_8__Drop_Column_AuditId_From_TblAudit extends BaseJavaMigration {

    private static final Logger LOGGER = Logger.getLogger(V7_0_8__Drop_Column_AuditId_From_TblAudit.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        // Drop triggers first
        dropTrigger(connection, "tbl_audit", "insert");
        dropTrigger(connection, "tbl_audit", "delete");
        dropTrigger(connection, "tbl_audit", "update");

        // Drop the audit_id column
        try (Statement stmt = connection.createStatement()) {
            // Without IF EXISTS this throws when tbl_audit has no audit_id column.
            stmt.addBatch("ALTER TABLE tbl_audit DROP COLUMN audit_id");
            stmt.executeBatch();
            LOGGER.info("Successfully dropped column audit_id from tbl_audit");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to drop column audit_id", e);
            throw e;
        }

        // Recreate triggers
        createDatabaseTrigger(connection, "tbl_audit", "insert");
        createDatabaseTrigger(connection, "tbl_audit", "delete");
        createDatabaseTrigger(connection, "tbl_audit", "update");

        LOGGER.info("Successfully recreated triggers for tbl_audit.");
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        try (Statement stmt = connection.createStatement()) {
            // IF EXISTS turns a missing trigger into a no-op rather than an error, so the catch
            // only sees other failures.
            stmt.execute("DROP TRIGGER IF EXISTS " + triggerName);
            LOGGER.info("Dropped trigger if existed: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Failed to drop trigger (may not exist): " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        String timing = "AFTER";
        // The recreated triggers record the id of the tbl_audit row: NEW.id after an insert and
        // OLD.id after a delete or update, since only an insert has a new row.
        String newOld = action.equals("insert") ? "NEW" : "OLD";
        String sql = "CREATE TRIGGER " + triggerName + " " + timing + " " + action.toUpperCase() + " ON " + tableName +
                " FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) " +
                "VALUES (CURRENT_TIMESTAMP, '" + tableName + "', " + newOld + ".id, '" + action + "');";
        // CREATE TRIGGER has no IF NOT EXISTS; if a drop above failed and the old trigger remains,
        // this fails and is logged at SEVERE.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }
}
