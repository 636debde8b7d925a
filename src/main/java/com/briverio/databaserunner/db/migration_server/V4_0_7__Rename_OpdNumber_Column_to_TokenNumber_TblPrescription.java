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
 * Renames tbl_prescription.opd_number to token_number as an INT, with the table's three sync-log
 * triggers removed around the change. migrate drops the insert, delete and update triggers, runs
 * the MySQL CHANGE statement, then recreates the triggers. Both helpers build the trigger name
 * tgr_<table>_log_<action>, so callers must pass a lowercase table name for the drop and the
 * create to match. Errors in either helper are logged rather than thrown, so only a failed rename
 * stops the migration.
 */
public class V4_0_7__Rename_OpdNumber_Column_to_TokenNumber_TblPrescription extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Connection connection = context.getConnection();

        dropTrigger(connection, "prescription", "insert");
        dropTrigger(connection, "prescription", "delete");
        dropTrigger(connection, "prescription", "update");

        try (Statement stmt = connection.createStatement()) {
            // CHANGE renames and redefines the column in one step, so the type INT must be stated
            // again; any attributes not repeated here are removed from the column.
            stmt.addBatch("ALTER TABLE tbl_prescription CHANGE opd_number token_number INT");
            stmt.executeBatch();
        }

        createDatabaseTrigger(connection, "prescription", "insert");
        createDatabaseTrigger(connection, "prescription", "delete");
        createDatabaseTrigger(connection, "prescription", "update");
    }

    private void dropTrigger(Connection connection, String tableName, String action) {
        String triggerName = "tgr_" + tableName.toLowerCase() + "_log_" + action;
        try (PreparedStatement ps = connection.prepareStatement("DROP TRIGGER " + triggerName)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING, "Failed to drop trigger: " + triggerName, e);
        }
    }

    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        // Only "insert" reads the new row; delete and any other action use old. For example,
        // "update" logs old.ID, which is the row's id before the change.
        String newOld = status.equals("insert") ? "new" : "old";
        try {
            PreparedStatement ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` FOR EACH ROW "
                    + "INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) "
                    + "VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
