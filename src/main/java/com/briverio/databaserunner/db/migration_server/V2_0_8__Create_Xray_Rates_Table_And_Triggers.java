/*
 * Creates the tbl_xray_rates table of named, dated amounts with a description. It then attaches
 * insert, update and delete triggers that log each row change in tbl_sync_log.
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

public class V2_0_8__Create_Xray_Rates_Table_And_Triggers extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Create Tables
        Statement stmt = context.getConnection().createStatement();

        String st1 = "CREATE TABLE IF NOT EXISTS tbl_xray_rates ( " +
                "    id                                      INTEGER PRIMARY KEY, " +
                "    date                                    Date, " +
                "    name                                    VarChar(100), " +
                "    amount                                  double, " +
                "    description                             VarChar(250) " +
                ")";
        stmt.addBatch(st1);

        // The table must exist before the triggers that reference it are created, so the batch
        // runs first.
        stmt.executeBatch();

        // Create Triggers
        createDatabaseTrigger(context.getConnection(), "xray_rates", "insert");
        createDatabaseTrigger(context.getConnection(), "xray_rates", "update");
        createDatabaseTrigger(context.getConnection(), "xray_rates", "delete");
    }

    /**
     * Builds one trigger from the two arguments. For example, xray_rates and update give
     * tgr_xray_rates_log_update on tbl_xray_rates, which writes old.ID with 'update'. Only insert
     * reads new, because an inserted row has no OLD values. An SQLException is logged at SEVERE
     * level and swallowed, so the next trigger is still attempted.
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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
