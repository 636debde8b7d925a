/*
 * Adds an inv_tax_as text column of up to 50 characters to tbl_setting. It has no default, so
 * existing rows hold null.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_4__Add_Inv_Tax_As_Column_In_tblSettings extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_setting ADD inv_tax_as VARCHAR(50)";
        stmt.addBatch(st1);

        stmt.executeBatch();
    }
}
