/*
 * Creates tbl_prescription_detail, which holds one row per product on a prescription with
 * frequency, duration and instructions. It then adds insert, update and delete triggers that
 * record each change in tbl_sync_log.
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

public class V3_0_8__Create_Prescription_Detail_Table_And_Triggers extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        // Create Tables
        String st1 = "CREATE TABLE IF NOT EXISTS tbl_prescription_detail ( " +
                "    id                                      INT PRIMARY KEY, " +
                "    prescription_id                         INT, " +
                "    product_id                              INT, " +
                "    frequency                               VARCHAR(50), " +
                "    duration                                VARCHAR(50), " +
                "    instructions                            VARCHAR(50) " +
                ")";
        stmt.addBatch(st1);

        // The table is created before the triggers because each trigger is defined on it.
        stmt.executeBatch();

        // Create tbl_prescription_detail Triggers
        createDatabaseTrigger(context.getConnection(), "prescription_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "prescription_detail", "update");
        createDatabaseTrigger(context.getConnection(), "prescription_detail", "delete");
    }

    /**
     * Builds the trigger tgr_prescription_detail_log_<status> on tbl_prescription_detail. For
     * example, delete writes the timestamp, the table name, old.ID and 'delete' to tbl_sync_log.
     * Only insert uses new.ID, because an inserted row has no OLD values.
     */
    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        String newOld = "";
        if (status.equals("insert"))
            newOld = "new";
        else
            newOld = "old";

        try {
            PreparedStatement ps = con
                    .prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` " +
                               "AFTER " + status + " ON `tbl_" + tableName + "` " +
                               "FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) " +
                               "VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();
        } catch (SQLException ex) {
            // The SQLException is logged rather than thrown, so one failed trigger does not stop
            // the others or fail the migration.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
