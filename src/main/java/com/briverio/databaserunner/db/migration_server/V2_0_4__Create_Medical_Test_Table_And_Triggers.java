/*
 * Creates the medical test header and detail tables and gives each an after-insert, after-update
 * and after-delete trigger that records every row change in tbl_sync_log. Both CREATE TABLE
 * statements run as one batch, and only then does migrate call createDatabaseTrigger six times.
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

public class V2_0_4__Create_Medical_Test_Table_And_Triggers extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Create Tables
        Statement stmt = context.getConnection().createStatement();

        String st1 = "CREATE TABLE IF NOT EXISTS tbl_medical_test ( " +
                "    id                                      INT PRIMARY KEY, " +
                "    date                                    DATE, " +
                "    doctor_name                             VARCHAR(255), " +
                "    patient_id                              INT, " +
                "    discount_in_per                         DOUBLE, " +
                "    discount_in_rs                          DOUBLE, " +
                "    paid                                    DOUBLE " +
                ")";
        stmt.addBatch(st1);

        String st2 = "CREATE TABLE IF NOT EXISTS tbl_medical_test_detail ( " +
                "    id                                      INT PRIMARY KEY, " +
                "    medical_test_id                         INT, " +
                "    test_id                                 INT, " +
                "    price                                   DOUBLE " +
                ")";
        stmt.addBatch(st2);

        // The batch runs before any trigger is built because a trigger can only be created on a
        // table that already exists. IF NOT EXISTS leaves an existing table unchanged.
        stmt.executeBatch();

        // Create Triggers
        createDatabaseTrigger(context.getConnection(), "medical_test", "insert");
        createDatabaseTrigger(context.getConnection(), "medical_test", "update");
        createDatabaseTrigger(context.getConnection(), "medical_test", "delete");

        createDatabaseTrigger(context.getConnection(), "medical_test_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "medical_test_detail", "update");
        createDatabaseTrigger(context.getConnection(), "medical_test_detail", "delete");
    }

    /**
     * Creates a trigger named tgr_<tableName>_log_<status> on tbl_<tableName>. For example,
     * medical_test and delete give tgr_medical_test_log_delete, which after each deleted row
     * writes the current timestamp, 'tbl_medical_test', old.ID and 'delete' to tbl_sync_log.
     */
    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        // An inserted row is reachable only as NEW, so insert reads new. Any other status reads
        // old, which for an update is the id before the change.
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
            // The exception is logged and not rethrown, so the remaining triggers are still
            // attempted and migrate still completes.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
