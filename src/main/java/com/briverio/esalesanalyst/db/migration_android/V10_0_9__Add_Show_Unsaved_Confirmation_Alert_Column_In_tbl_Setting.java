/*
 * Adds the boolean show_unsaved_confirmation_alert column to tbl_setting with a default of FALSE,
 * sent as a one-statement batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V10_0_9__Add_Show_Unsaved_Confirmation_Alert_Column_In_tbl_Setting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD show_unsaved_confirmation_alert BOOLEAN DEFAULT FALSE");

        stmt.executeBatch();
    }

}
