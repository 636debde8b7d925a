/*
 * Adds a flat_discount_per DOUBLE column to tbl_category, carrying a column comment that calls it
 * a percentage. Existing rows hold null because no default is given.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_6__Add_Flat_Discount_Per_Column_In_tblSettings extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_category ADD COLUMN flat_discount_per DOUBLE COMMENT 'Flat Discount in Percentage'";
        stmt.addBatch(st1);

        stmt.executeBatch();
    }
}
