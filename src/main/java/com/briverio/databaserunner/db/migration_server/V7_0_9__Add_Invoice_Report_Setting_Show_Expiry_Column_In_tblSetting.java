/*
 * Adds show_expiry to tbl_setting as a boolean defaulting to false, so existing rows read false;
 * the single ALTER is sent as a one-item batch on a statement kept in a field.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_9__Add_Invoice_Report_Setting_Show_Expiry_Column_In_tblSetting extends BaseJavaMigration{
    
    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD show_expiry boolean DEFAULT false");
        stmt.executeBatch();
    }
    
}
