/*
 * Adds a nullable DOUBLE column flat_discount_per to tbl_category and then attaches a column
 * comment to it. Both statements run in one batch, and existing category rows hold NULL for the
 * new column.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_5__Add_Flat_Discount_Per_Column_In_tblSettings extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_category ADD flat_discount_per DOUBLE");
        stmt.addBatch("COMMENT ON COLUMN tbl_category.flat_discount_per IS 'Flat Discount in Percentage'");
        stmt.executeBatch();
    }
}
