/*
 * Adds an inv_tax_as VARCHAR(50) column to tbl_setting; with no DEFAULT clause, existing rows hold
 * NULL there until set.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_2__Add_Inv_Tax_As_Column_In_tblSettings extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD inv_tax_as VARCHAR(50)");

        stmt.executeBatch();
    }
}
