/*
 * Replaces the audit_id link between tbl_audit_detail and tbl_audit with the audit's own id, and
 * drops the tbl_audit.audit_id column. The three sync-log triggers on tbl_audit are dropped first.
 * The remap and the column drop then run as one batch, and any failure there is rethrown. The
 * triggers are recreated last with the same names and body as the tbl_setting ones. Trigger drop
 * and create failures are only logged.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V21_0_1__Drop_And_Update_Column_AuditId_from_TblAudit_And_TblAuditDetail extends BaseJavaMigration {

    private static final Logger LOGGER =
            Logger.getLogger(
                    V21_0_1__Drop_And_Update_Column_AuditId_from_TblAudit_And_TblAuditDetail.class.getName()
            );

    @Override
    public void migrate(Context context) throws Exception {

        Connection connection = context.getConnection();

        // STEP 1: DROP TRIGGERS
        dropTrigger(connection, "tbl_audit", "insert");
        dropTrigger(connection, "tbl_audit", "delete");
        dropTrigger(connection, "tbl_audit", "update");

        // STEP 2: DATA MIGRATION + DROP COLUMN

        try (Statement stmt = connection.createStatement()) {

            // For each detail row, finds the audit whose old audit_id equals the detail's audit_id
            // and writes that audit's id. For example, an audit with id 7 and audit_id 1001 turns
            // a detail audit_id of 1001 into 7. There is no WHERE, so detail rows with no match
            // get NULL. Old audit_id values must be unique in tbl_audit for the subquery to return
            // one row.
            stmt.addBatch(
                    "UPDATE tbl_audit_detail AS d " +
                            "SET audit_id = (" +
                            "SELECT a.id FROM tbl_audit AS a " +
                            "WHERE a.audit_id = d.audit_id" +
                            ")"
            );

            // Drop old column
            stmt.addBatch("ALTER TABLE tbl_audit DROP COLUMN audit_id");

            stmt.executeBatch();

            LOGGER.info("Successfully updated audit_id in tbl_audit_detail and dropped audit_id from tbl_audit.");

        } catch (SQLException e) {

            LOGGER.log(Level.SEVERE, "Failed to update/drop audit_id", e);
            // Rethrowing fails the migration, and the tbl_audit triggers dropped in step 1 stay
            // absent.
            throw e;
        }

        // STEP 3: RECREATE TRIGGERS
        createDatabaseTrigger(connection, "tbl_audit", "insert");
        createDatabaseTrigger(connection, "tbl_audit", "delete");
        createDatabaseTrigger(connection, "tbl_audit", "update");

        LOGGER.info("Triggers recreated successfully for tbl_audit.");
    }

    /**
     * The name follows the same pattern as in createDatabaseTrigger, for example
     * tgr_tbl_audit_log_delete. A failed drop is logged as a warning only.
     */
    private void dropTrigger(Connection connection, String tableName, String action) {

        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

        try (Statement stmt = connection.createStatement()) {
            stmt.execute("DROP TRIGGER " + triggerName);
            LOGGER.info("Dropped trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING,
                    "Trigger not found or failed to drop: " + triggerName, e);
        }
    }

    /**
     * Builds a per-row AFTER trigger that, while desktop_auto_sync in tbl_setting is TRUE, writes
     * a 'pending' tbl_sync_log row with the action, table name, timestamp and row id.
     */
    private void createDatabaseTrigger(Connection connection, String tableName, String action) {

        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

        // Insert references the new row. Delete and update reference the old row, so the logged id
        // is the one from before an update.
        String refAlias = action.equalsIgnoreCase("insert")
                ? "NEW AS newrow"
                : "OLD AS oldrow";

        String rowRef = action.equalsIgnoreCase("insert")
                ? "newrow"
                : "oldrow";

        String sql =
                "CREATE TRIGGER " + triggerName +
                        " AFTER " + action.toUpperCase() +
                        " ON " + tableName +
                        " REFERENCING " + refAlias +
                        " FOR EACH ROW " +
                        " BEGIN ATOMIC " +
                        " IF ((SELECT desktop_auto_sync FROM tbl_setting) = TRUE) THEN " +
                        " INSERT INTO tbl_sync_log " +
                        "(operation, status, update_time, effected_table_name, effected_row_id) " +
                        " VALUES " +
                        "('" + action + "', 'pending', CURRENT_TIMESTAMP, '" + tableName + "', " + rowRef + ".id); " +
                        " END IF; " +
                        " END";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            // A failure is logged and not rethrown, so the migration still completes.
            LOGGER.log(Level.SEVERE,
                    "Failed to create trigger: " + triggerName, e);
        }
    }
}
