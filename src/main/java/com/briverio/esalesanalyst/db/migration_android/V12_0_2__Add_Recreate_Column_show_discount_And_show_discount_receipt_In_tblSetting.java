/*
 * Replaces the boolean show_discount and show_discount_receipt columns of tbl_setting, which
 * versions 11.0.3 and 11.0.4 added, with text columns of the same names. Each drop runs on its
 * own, so a failing drop only logs a warning. After the drops, both adds run together in one
 * batch, and any failure there is logged and rethrown. The old boolean values are discarded in the
 * process.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway migration that recreates show_discount and show_discount_receipt as VARCHAR(100).
 */
public class V12_0_2__Add_Recreate_Column_show_discount_And_show_discount_receipt_In_tblSetting
        extends BaseJavaMigration {

    private static final Logger LOGGER =
            Logger.getLogger(V12_0_2__Add_Recreate_Column_show_discount_And_show_discount_receipt_In_tblSetting.class.getName());

    @Override
    public void migrate(Context context) throws Exception {

        Connection connection = context.getConnection();

        // Android keeps no sync-log triggers (V1_0_6 dropped them and tbl_sync_log's log columns).

        // STEP 2: DROP AND RECREATE COLUMNS

        try (Statement stmt = connection.createStatement()) {

            // Any SQLException from this drop is caught and logged as "not found", whatever its
            // cause, and the method goes on to the adds. The drops must come first because adding
            // a column whose name still exists would fail.
            try {
                stmt.execute("ALTER TABLE tbl_setting DROP COLUMN show_discount");
            } catch (SQLException ignore) {
                LOGGER.warning("Column show_discount not found (skipped)");
            }

            // This drop has its own try, so a failure on show_discount does not skip it.
            try {
                stmt.execute("ALTER TABLE tbl_setting DROP COLUMN show_discount_receipt");
            } catch (SQLException ignore) {
                LOGGER.warning("Column show_discount_receipt not found (skipped)");
            }

            // The new columns have no default, so every existing tbl_setting row gets NULL in
            // both. Version 12.0.5 later sets NULL or blank values to 'Show When Used'.
            stmt.addBatch(
                    "ALTER TABLE tbl_setting ADD COLUMN show_discount VARCHAR(100)"
            );

            stmt.addBatch(
                    "ALTER TABLE tbl_setting ADD COLUMN show_discount_receipt VARCHAR(100)"
            );

            stmt.executeBatch();

            LOGGER.info("Successfully recreated show_discount and show_discount_receipt as VARCHAR(100).");

        } catch (SQLException e) {
            // This catch handles failures from creating the statement or running the add batch,
            // never from the drops, which are caught above. Rethrowing makes Flyway treat the
            // migration as failed.
            LOGGER.log(Level.SEVERE, "Failed to alter columns in tbl_setting", e);
            throw e;
        }
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

        try (Statement stmt = connection.createStatement()) {
            stmt.execute("DROP TRIGGER " + triggerName);
            LOGGER.info("Dropped trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Trigger not found or failed to drop: " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;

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
                        " INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) " +
                        " VALUES ('" + action + "', 'pending', CURRENT_TIMESTAMP, '" + tableName + "', " + rowRef + ".id); " +
                        " END IF; " +
                        " END";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("Created trigger: " + triggerName);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Failed to create trigger: " + triggerName, e);
        }
    }
}
