package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the setting that turns the multi unit of measure option on or off.
 */
public class V10_0_3__Create_Uom_Setting_Option_In_Setting extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Rows already in tbl_setting get NULL uom_status, as no default is given.
        stmt.addBatch("ALTER TABLE tbl_setting ADD uom_status VARCHAR(20)");
        stmt.executeBatch();
    }
}
