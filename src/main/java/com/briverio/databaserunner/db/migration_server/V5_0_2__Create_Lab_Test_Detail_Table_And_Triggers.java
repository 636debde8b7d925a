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
 * Creates tbl_lab_test_detail if it is absent, then attaches three AFTER triggers, for insert,
 * update and delete. Each trigger appends one row to tbl_sync_log naming the table, the affected
 * row id and the operation. The table must exist before its triggers can be created, which is why
 * the batch runs first.
 */
public class V5_0_2__Create_Lab_Test_Detail_Table_And_Triggers extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        Statement stmt = context.getConnection().createStatement();
        // IF NOT EXISTS leaves an existing table as it is; id has no auto-generation in this
        // definition, so every insert must supply its own value.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_lab_test_detail ( "
                + "    id                                      INT PRIMARY KEY, "
                + "    lab_test_id                             INT, "
                + "    test                                    VARCHAR(255), "
                + "    unit                                    VARCHAR(255), "
                + "    low_range                               DOUBLE, "
                + "    high_range                              DOUBLE, "
                + "    sub_heading                             VARCHAR(255) "
                + ")");
        stmt.executeBatch();

        createDatabaseTrigger(context.getConnection(), "lab_test_detail", "insert");
        createDatabaseTrigger(context.getConnection(), "lab_test_detail", "update");
        createDatabaseTrigger(context.getConnection(), "lab_test_detail", "delete");

    }

    private void createDatabaseTrigger(Connection con, String tableName, String status) {
        String newOld = "";
        if (status.equals("insert")) {
            newOld = "new";
        } else {
            newOld = "old";
        }
        try {
            // For status "update" this produces trigger tgr_lab_test_detail_log_update, which
            // writes (CURRENT_TIMESTAMP, 'tbl_lab_test_detail', old.ID, 'update') to tbl_sync_log.
            PreparedStatement ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` "
                    + "FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) "
                    + "VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();
        } catch (SQLException ex) {
            // A failure, such as a trigger of the same name already existing, is logged and
            // swallowed, so migrate still completes without that trigger.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
