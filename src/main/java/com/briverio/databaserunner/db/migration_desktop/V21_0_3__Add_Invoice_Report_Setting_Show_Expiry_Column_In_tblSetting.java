/*
 * Adds a boolean show_expiry column, defaulting to false, to tbl_setting through a
 * single-statement batch. An error such as the column already existing propagates.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V21_0_3__Add_Invoice_Report_Setting_Show_Expiry_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD show_expiry boolean DEFAULT false");
        stmt.executeBatch();
    }
}
