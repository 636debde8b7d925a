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
 * Creates tbl_medical_test_detail_parameters if it is absent, then attaches insert, update and
 * delete AFTER triggers. Each trigger appends a row to tbl_sync_log with the time, table name,
 * affected id and operation. The table is created first because a trigger cannot be attached to a
 * missing table.
 */
public class V5_0_5__Create_Medical_Test_Detail_Parameters_Table_And_Triggers extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        Statement stmt = context.getConnection().createStatement();
        // Each row holds one result string of up to 150 characters, with plain INT id columns for
        // the medical test, lab test and lab test detail; no foreign keys are declared here.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_medical_test_detail_parameters ( "
                + "    id                                      INT PRIMARY KEY, "
                + "    medical_test_id                         INT, "
                + "    lab_test_id                             INT, "
                + "    lab_test_detail_id                      INT, "
                + "    result                                  VARCHAR(150) "
                + ")");
        stmt.executeBatch();

        createDatabaseTrigger(context.getConnection(), "medical_test_detail_parameters", "insert");
        createDatabaseTrigger(context.getConnection(), "medical_test_detail_parameters", "update");
        createDatabaseTrigger(context.getConnection(), "medical_test_detail_parameters", "delete");

    }

    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        String newOld = "";
        if (status.equals("insert")) {
            newOld = "new";
        } else {
            newOld = "old";
        }
        try {
            // For status "delete" this creates tgr_medical_test_detail_parameters_log_delete,
            // which logs old.ID, because the deleted row has no new values.
            PreparedStatement ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` "
                    + "FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) "
                    + "VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();
        } catch (SQLException ex) {
            // Errors are logged at SEVERE and not rethrown, so a trigger that fails to create does
            // not fail the migration.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
