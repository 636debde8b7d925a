/*
 * Runs a single ALTER on Flyway's connection and reports the outcome through java.util.logging:
 * INFO on success, SEVERE on failure. A failure is rethrown after it is logged, so Flyway sees the
 * migration fail instead of recording it as applied.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Changes tbl_product.pct_code to VARCHAR(30).
 */
public class V11_0_7__Alter_PCT_Code_column_data_type_from_Integer_to_Varchar_in_tbl_product extends BaseJavaMigration {

    /**
     * The logger is named after this class, so its messages can be filtered apart from those of
     * other migrations.
     */
    private static final Logger LOGGER = Logger.getLogger(V11_0_7__Alter_PCT_Code_column_data_type_from_Integer_to_Varchar_in_tbl_product.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        // Flyway owns this connection. Only the statement is closed here, by try-with-resources.
        Connection connection = context.getConnection();

        // Android keeps no sync-log triggers (V1_0_6 dropped them and tbl_sync_log's log columns).

        // Alter the column
        try (Statement stmt = connection.createStatement()) {
            // This uses a plain execute rather than a batch because there is one statement, and
            // any SQLException it raises reaches the catch below directly.
            stmt.execute("ALTER TABLE tbl_product ALTER COLUMN pct_code VARCHAR(30)");
            LOGGER.info("Successfully altered pct_code column to VARCHAR(30).");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to alter pct_code column", e);
            // Rethrowing keeps the failure visible to Flyway. Without this line, migrate would
            // return normally even though the column was left unchanged.
            throw e;
        }

    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        String sql = "DROP TRIGGER " + triggerName;

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
            LOGGER.info("Dropped trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Trigger not found or failed to drop: " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        String rowAlias = action.equals("insert") ? "NEW" : "OLD";

        String sql = "CREATE TRIGGER " + triggerName
                + " AFTER " + action.toUpperCase() + " ON " + tableName.toLowerCase()
                + " REFERENCING " + rowAlias + " ROW AS newrow"
                + " FOR EACH ROW "
                + " BEGIN ATOMIC "
                + " IF ((SELECT desktop_auto_sync FROM tbl_setting) = TRUE) "
                + " THEN "
                + " INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                + " VALUES ('" + action + "', 'pending', CURRENT_TIMESTAMP, '" + tableName.toLowerCase() + "', newrow.id); "
                + " END IF; "
                + " END";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }
}
