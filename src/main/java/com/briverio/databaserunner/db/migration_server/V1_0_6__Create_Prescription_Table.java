/*
 * Creates tbl_prescription and then gives it the same three sync-logging triggers used for other
 * tables. The table batch runs first because CREATE TRIGGER needs the table to exist.
 * createDatabaseTrigger then issues one AFTER trigger per operation, and each inserts a
 * tbl_sync_log row with the timestamp, table name, row ID and operation.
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

public class V1_0_6__Create_Prescription_Table extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        // id is the primary key with no auto-increment, so callers must supply it; the triggers
        // log this ID.
        stmt.addBatch("CREATE TABLE tbl_prescription ( "
                + "     id                                      INTEGER  PRIMARY KEY, "
                + "     date                                    Date, "
                + "     name                                    VarChar(100), "
                + "     cnic                                    VarChar(30), "
                + "     opd_number                              VarChar(30), "
                + "     age                                     VarChar(10), "
                + "     gender                                  VarChar(10), "
                + "     address                                 VarChar(200), "
                + "     phone_number                            VarChar(30), "
                + "     doctor_fee                              double "
                + ")");

        stmt.executeBatch();
        
        createDatabaseTrigger(context.getConnection(), "prescription", "insert");
        createDatabaseTrigger(context.getConnection(), "prescription", "update");
        createDatabaseTrigger(context.getConnection(), "prescription", "delete");

    }
    
    private void createDatabaseTrigger(Connection con, String tableName, String status)
    {
        String newOld = "";

        // Only the exact string insert uses new.ID; update and delete use old.ID, the row's ID
        // before the change.
        if(status.equals("insert"))
        {
            newOld = "new";
        }else
        {
            newOld = "old";
        }

        PreparedStatement ps;
        try
        {

            // Example: (prescription, delete) builds tgr_prescription_log_delete as AFTER delete
            // ON tbl_prescription, logging old.ID with operation delete.
            ps = con.prepareStatement("CREATE TRIGGER `tgr_" + tableName + "_log_" + status + "` AFTER " + status + " ON `tbl_" + tableName + "` FOR EACH ROW INSERT INTO tbl_sync_log(update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_" + tableName + "', " + newOld + ".ID, '" + status + "');");
            ps.executeUpdate();

        }
        catch(SQLException ex)
        {
            // SQL errors are logged and swallowed, so a trigger that already exists does not fail
            // the migration.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
