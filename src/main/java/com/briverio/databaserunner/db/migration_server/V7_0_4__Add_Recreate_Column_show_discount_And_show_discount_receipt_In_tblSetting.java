/*
 * Replaces the show_discount and show_discount_receipt columns of tbl_setting with fresh
 * VARCHAR(100) columns, removing the three sync-log triggers on tbl_setting before the change and
 * rebuilding them afterwards. The order is fixed: the triggers are dropped, the four ALTERs run as
 * one batch, then the triggers are recreated under the same names so that logging to tbl_sync_log
 * resumes. Only a column failure stops the migration; failures to drop or create a trigger are
 * logged and skipped.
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

public class V7_0_4__Add_Recreate_Column_show_discount_And_show_discount_receipt_In_tblSetting extends BaseJavaMigration {

    private static final Logger LOGGER = Logger.getLogger(V7_0_4__Add_Recreate_Column_show_discount_And_show_discount_receipt_In_tblSetting.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        // Drop existing triggers for tbl_setting
        dropTrigger(connection, "tbl_setting", "insert");
        dropTrigger(connection, "tbl_setting", "delete");
        dropTrigger(connection, "tbl_setting", "update");

        // Drop columns and recreate them
        try (Statement stmt = connection.createStatement()) {
            // Any values held in the old columns are discarded; the new columns start as NULL in
            // every row, since no default is given.
            stmt.addBatch("ALTER TABLE tbl_setting DROP COLUMN IF EXISTS show_discount");
            stmt.addBatch("ALTER TABLE tbl_setting DROP COLUMN IF EXISTS show_discount_receipt");

            stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN show_discount VARCHAR(100)");
            stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN show_discount_receipt VARCHAR(100)");

            stmt.executeBatch();
            LOGGER.info("Successfully altered columns show_discount and show_discount_receipt to VARCHAR(100).");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to alter columns in tbl_setting", e);
            throw e;
        }

        // Recreate triggers
        createDatabaseTrigger(connection, "tbl_setting", "insert");
        createDatabaseTrigger(connection, "tbl_setting", "delete");
        createDatabaseTrigger(connection, "tbl_setting", "update");

        LOGGER.info("Successfully recreated triggers for tbl_setting.");
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        // For ("tbl_setting", "insert") the name becomes tgr_tbl_setting_log_insert, the same name
        // createDatabaseTrigger builds, so each drop pairs with one recreate.
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        try (PreparedStatement ps = connection.prepareStatement("DROP TRIGGER IF EXISTS " + triggerName)) {
            ps.executeUpdate();
            LOGGER.info("Dropped trigger if existed: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "⚠ Failed to drop trigger (may not exist): " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        String timing = "AFTER";
        // Only insert has a NEW row, so it records NEW.id, while delete and update record OLD.id;
        // for update the statement reads CREATE TRIGGER tgr_tbl_setting_log_update AFTER UPDATE ON
        // tbl_setting FOR EACH ROW INSERT INTO tbl_sync_log (...) VALUES (CURRENT_TIMESTAMP,
        // 'tbl_setting', OLD.id, 'update');
        String newOld = action.equals("insert") ? "NEW" : "OLD";

        String sql =
            "CREATE TRIGGER " + triggerName + " " + timing + " " + action.toUpperCase() + " ON " + tableName +
            " FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) " +
            "VALUES (CURRENT_TIMESTAMP, '" + tableName + "', " + newOld + ".id, '" + action + "');";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }
}
