/*
 * Changes tbl_setting.billing_default_uom to VARCHAR(50) through a single-statement batch on a
 * Statement kept in a field, leaving the other tbl_setting columns as they are.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_3__Add_Char_Limit_In_tblSettings extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ALTER COLUMN billing_default_uom SET DATA TYPE VARCHAR(50)");

        stmt.executeBatch();
    }
}
