/*
 * Creates tbl_license_agreement, which records a user's acceptance of an agreement version with a
 * time, an IP address and a device name. It then attaches three AFTER triggers that write a
 * tbl_sync_log entry on each insert, update and delete of its rows. migrate runs the table step
 * first because each CREATE TRIGGER needs the table to exist. An error while creating the table
 * propagates and fails the migration. Each trigger is created through executeTriggerCreation,
 * which logs a failure and carries on with the next trigger.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_2__Create_TABLE_LICENSE_AGREEMENT extends BaseJavaMigration {

    private static final Logger LOGGER = Logger.getLogger(V7_0_2__Create_TABLE_LICENSE_AGREEMENT.class.getName());

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        // 1️⃣ Create the table if it doesn't exist
        try (Statement stmt = connection.createStatement()) {
            // IF NOT EXISTS lets this step pass when the table is already present; ACCEPTED_ON
            // takes the insert time when a row omits it.
            stmt.addBatch(
                "CREATE TABLE IF NOT EXISTS tbl_license_agreement ( " +
                "ID INT AUTO_INCREMENT PRIMARY KEY, " +
                "USER_ID INT NOT NULL, " +
                "AGREEMENT_VERSION VARCHAR(50) NOT NULL, " +
                "ACCEPTED_ON TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "IP_ADDRESS VARCHAR(100), " +
                "DEVICE_NAME VARCHAR(100)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4"
            );

            stmt.executeBatch();
            LOGGER.info("Created table tbl_license_agreement if it did not exist.");
        }

        // 2️⃣ Create sync log triggers
        createInsertTrigger(connection);
        createUpdateTrigger(connection);
        createDeleteTrigger(connection);
    }

    // -----------------------------
    // INSERT TRIGGER
    // -----------------------------
    private void createInsertTrigger(Connection connection) {

        // The insert trigger logs new.ID because an inserted row has no old values; the update and
        // delete triggers below log old.ID, so an update that changes ID is recorded under the
        // previous ID.
        String sql =
            "CREATE TRIGGER tgr_tbl_license_agreement_log_insert\n" +
            "AFTER INSERT ON tbl_license_agreement\n" +
            "FOR EACH ROW\n" +
            "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation)\n" +
            "VALUES (CURRENT_TIMESTAMP, 'tbl_license_agreement', new.ID, 'insert');\n";

        executeTriggerCreation(connection, sql, "insert");
    }

    // -----------------------------
    // UPDATE TRIGGER
    // -----------------------------
    private void createUpdateTrigger(Connection connection) {

        String sql =
            "CREATE TRIGGER tgr_tbl_license_agreement_log_update\n" +
            "AFTER UPDATE ON tbl_license_agreement\n" +
            "FOR EACH ROW\n" +
            "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation)\n" +
            "VALUES (CURRENT_TIMESTAMP, 'tbl_license_agreement', old.ID, 'update');\n";

        executeTriggerCreation(connection, sql, "update");
    }

    // -----------------------------
    // DELETE TRIGGER
    // -----------------------------
    private void createDeleteTrigger(Connection connection) {

        String sql =
            "CREATE TRIGGER tgr_tbl_license_agreement_log_delete\n" +
            "AFTER DELETE ON tbl_license_agreement\n" +
            "FOR EACH ROW\n" +
            "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation)\n" +
            "VALUES (CURRENT_TIMESTAMP, 'tbl_license_agreement', old.ID, 'delete');\n";

        executeTriggerCreation(connection, sql, "delete");
    }

    // -----------------------------
    // Helper for error handling
    // -----------------------------
    private void executeTriggerCreation(Connection connection, String sql, String action) {
        // None of the CREATE TRIGGER statements use IF NOT EXISTS, so this throws when a trigger
        // of that name already exists; the catch logs it at SEVERE and returns, and migrate
        // finishes without an error.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
            LOGGER.info("Created trigger for " + action + " on tbl_license_agreement.");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to create " + action + " trigger on tbl_license_agreement", e);
        }
    }
}
