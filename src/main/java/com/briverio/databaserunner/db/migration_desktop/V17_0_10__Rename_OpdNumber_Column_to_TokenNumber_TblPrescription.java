/*
 * Renames tbl_prescription.opd_number to token_number, makes it INT and renumbers it per day. The
 * three sync-log triggers on tbl_prescription are dropped before the column change and recreated
 * with the same names after it. Renumbering runs last, so when auto sync is on, its UPDATE is
 * logged by the recreated update trigger. Failures in the helpers are only logged and do not stop
 * the migration, while a failing ALTER batch throws.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_10__Rename_OpdNumber_Column_to_TokenNumber_TblPrescription extends BaseJavaMigration {

    private static final Logger LOGGER
            = Logger.getLogger(V17_0_10__Rename_OpdNumber_Column_to_TokenNumber_TblPrescription.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        // Drop triggers
        dropTrigger(connection, "tbl_prescription", "insert");
        dropTrigger(connection, "tbl_prescription", "delete");
        dropTrigger(connection, "tbl_prescription", "update");

        // Alter columns
        try (Statement stmt = connection.createStatement()) {
            // The rename must come before the type change, because the second statement already
            // uses the new name.
            stmt.addBatch("ALTER TABLE tbl_prescription ALTER COLUMN opd_number RENAME TO token_number");
            stmt.addBatch("ALTER TABLE tbl_prescription ALTER COLUMN token_number INT");
            stmt.executeBatch();
        }

        // Recreate triggers
        createDatabaseTrigger(connection, "tbl_prescription", "insert");
        createDatabaseTrigger(connection, "tbl_prescription", "delete");
        createDatabaseTrigger(connection, "tbl_prescription", "update");

        // Update tokens
        updateTokenNumbers(connection);
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        // For tbl_prescription and insert this gives tgr_tbl_prescription_log_insert, the same
        // name createDatabaseTrigger builds.
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

        try (PreparedStatement ps = connection.prepareStatement("DROP TRIGGER " + triggerName)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            // A trigger that cannot be dropped only logs a warning, so the ALTER still runs.
            LOGGER.log(Level.WARNING, "Failed to drop trigger: " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        // Insert triggers read the new row, while delete and update read the old one. Both are
        // aliased newrow, so an update logs the row's pre-update id.
        String rowAlias = action.equals("insert") ? "NEW" : "OLD";

        // Writes a pending row to tbl_sync_log only when tbl_setting.desktop_auto_sync is true. If
        // tbl_setting has no row, the comparison is unknown and nothing is logged.
        String sql = "CREATE TRIGGER " + triggerName
                + " AFTER " + action + " ON " + tableName.toLowerCase()
                + " REFERENCING " + rowAlias + " ROW AS newrow"
                + " FOR EACH ROW "
                + " BEGIN ATOMIC "
                + " IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) "
                + " THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                + " VALUES('" + action + "', 'pending', current_timestamp, "
                + "'" + tableName.toLowerCase() + "', newrow.id); "
                + " END IF; END";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }

    private void updateTokenNumbers(Connection connection) {
        // Each row's token is its 1-based position by id among rows with the same date: ids 4, 7
        // and 9 on one date get 1, 2 and 3. A NULL date matches no row and gives 0.
        String sql = "UPDATE tbl_prescription AS p1 "
                + "SET token_number = ("
                + "    SELECT COUNT(*) FROM tbl_prescription AS p2 "
                + "    WHERE p2.date = p1.date AND p2.id <= p1.id "
                + ")";

        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to update token numbers.", e);
        }
    }
}
