/*
 * Creates the x-ray header table and its detail table, with the same columns as the medical test
 * pair except that the detail row refers to xray_id and xray_rates_id. Both tables then get
 * insert, update and delete triggers that log row changes in tbl_sync_log.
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

public class V2_0_9__Create_Xray_And_Details_Table_And_Triggers extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Create Tables
        Statement stmt = context.getConnection().createStatement();

        String st1 = "CREATE TABLE IF NOT EXISTS tbl_xray ( " +
                "    id                                      INT PRIMARY KEY, " +
                "    date                                    DATE, " +
                "    doctor_name                             VARCHAR(255), " +
                "    patient_id                              INT, " +
                "    discount_in_per                         DOUBLE, " +
                "    discount_in_rs                          DOUBLE, " +
                "    paid                                    DOUBLE " +
                ")";
        stmt.addBatch(st1);

        String st2 = "CREATE TABLE IF NOT EXISTS tbl_xray_detail ( " +
                "    id                                      INT PRIMARY KEY, " +
                "    xray_id                                 INT, " +
                "    xray_rates_id                           INT, " +
                "    price                                   DOUBLE " +
                ")";
        stmt.addBatch(st2);

        // Both tables are created in one batch before any trigger, because each CREATE TRIGGER
        // names a table that must already exist.
        stmt.executeBatch();

        // Create Triggers
        createDatabaseTrigger(context.getConnection(), "xray", "insert");
        createDatabaseTrigger(context.getConnection(), "xray", "update");
        createDatabaseTrigger(context.getConnection(), "xray", "delete");

        createDatabaseTrigger(context.getConnection(), "xray_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "xray_detail", "update");
        createDatabaseTrigger(context.getConnection(), "xray_detail", "delete");
    }

    /**
     * Creates the trigger tgr_<tableName>_log_<status>. For example, xray_detail and insert give
     * tgr_xray_detail_log_insert, which writes the timestamp, 'tbl_xray_detail', new.ID and
     * 'insert' to tbl_sync_log. Update and delete log old.ID.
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
            // Errors are only logged, so if one trigger fails, for example because it already
            // exists, the other five are still created and migrate returns normally.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
