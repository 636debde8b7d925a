/*
 * Creates tbl_lab_test if it is absent and then attaches the insert, update and delete logging
 * triggers that write to tbl_sync_log. The table batch runs before the triggers because each
 * CREATE TRIGGER names tbl_lab_test.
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

public class V2_0_2__Create_Lab_Test_Table_And_Triggers extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        // IF NOT EXISTS skips creation when the table is already there; the trigger statements
        // have no such guard.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_lab_test ( "
                + "    id                                      INTEGER PRIMARY KEY, "
                + "    date                                    Date, "
                + "    name                                    VarChar(100), "
                + "    amount                                  double, "
                + "    description                             VarChar(250) "
                + ")");

        stmt.executeBatch();

        createDatabaseTrigger(context.getConnection(), "lab_test", "insert");
        createDatabaseTrigger(context.getConnection(), "lab_test", "update");
        createDatabaseTrigger(context.getConnection(), "lab_test", "delete");

    }

    private void createDatabaseTrigger(Connection con, String tableName, String status)
    {
        String newOld = "";

        // insert records new.ID; update and delete record old.ID, which delete triggers need since
        // a deleted row has no new image.
        if(status.equals("insert"))
        {
            newOld = "new";
        }
        else
        {
            newOld = "old";
        }

        PreparedStatement ps;
        try
        {

            ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();

        }
        catch(SQLException ex)
        {
            // If a trigger already exists, the SQLException lands here and is logged, and the next
            // trigger is still attempted.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
