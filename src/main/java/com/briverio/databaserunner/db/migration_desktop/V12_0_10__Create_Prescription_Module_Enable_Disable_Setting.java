/*
 * Flyway migration that adds a boolean prescription_module column to tbl_setting. It defaults to
 * false, so existing settings start with the option off; the ALTER is sent as a one-statement
 * batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_10__Create_Prescription_Module_Enable_Disable_Setting extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_module boolean DEFAULT false;");

        stmt.executeBatch();
    }
}
