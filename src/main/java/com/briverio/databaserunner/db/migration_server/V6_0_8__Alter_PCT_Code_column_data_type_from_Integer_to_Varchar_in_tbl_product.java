package com.briverio.databaserunner.db.migration_server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Changes tbl_product.pct_code to VARCHAR(30) with the table's three sync-log triggers removed
 * during the change. migrate drops the insert, delete and update triggers, alters the column,
 * recreates the triggers, and logs each step through the shared LOGGER. Only the alter rethrows
 * its error; failures to drop or create a trigger are logged and skipped.
 */
public class V6_0_8__Alter_PCT_Code_column_data_type_from_Integer_to_Varchar_in_tbl_product extends BaseJavaMigration {

    private static final Logger LOGGER = Logger.getLogger(V6_0_8__Alter_PCT_Code_column_data_type_from_Integer_to_Varchar_in_tbl_product.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        dropTrigger(connection, "product", "insert");
        dropTrigger(connection, "product", "delete");
        dropTrigger(connection, "product", "update");

        try (Statement stmt = connection.createStatement()) {
            // MODIFY COLUMN replaces the whole column definition, so existing integer values
            // become their text form, e.g. 3004 becomes '3004', and any attributes not restated
            // are removed.
            stmt.addBatch("ALTER TABLE tbl_product MODIFY COLUMN pct_code VARCHAR(30)");
            stmt.executeBatch();
            LOGGER.info("Successfully altered pct_code column to VARCHAR(30).");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to alter pct_code column", e);
            // Rethrowing makes Flyway mark the migration as failed; it also skips the trigger
            // recreation below, so tbl_product is left without the three dropped triggers.
            throw e;
        }

        createDatabaseTrigger(connection, "product", "insert");
        createDatabaseTrigger(connection, "product", "delete");
        createDatabaseTrigger(connection, "product", "update");

        LOGGER.info("Successfully altered pct_code column and recreated triggers.");
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        // IF EXISTS turns a missing trigger into a no-op instead of an error, so the drop also
        // succeeds where the trigger was never created.
        try (PreparedStatement ps = connection.prepareStatement("DROP TRIGGER IF EXISTS " + triggerName)) {
            ps.executeUpdate();
            LOGGER.info("Dropped trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Failed to drop trigger: " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String newOld = action.equals("insert") ? "NEW" : "OLD";
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

        // For action "delete" this builds CREATE TRIGGER tgr_product_log_delete AFTER DELETE ON
        // tbl_product, which inserts (CURRENT_TIMESTAMP, 'tbl_product', OLD.ID, 'delete') into
        // tbl_sync_log.
        String sql = "CREATE TRIGGER " + triggerName + " AFTER " + action.toUpperCase()
                + " ON tbl_" + tableName + " FOR EACH ROW "
                + " INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) "
                + " VALUES (CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + action + "');";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }
}
