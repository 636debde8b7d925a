/*
 * Adds three display flags to tbl_setting in one batch: show_bonus_qty, which defaults to false,
 * and show_uom and show_tax, which default to true.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_8__Add_Show_BonusQty_UOM_Tax_Report_Columns extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        // The DEFAULT clause gives rows that lack a value this setting.
        stmt.addBatch("ALTER TABLE tbl_setting ADD show_bonus_qty boolean DEFAULT false");
        stmt.addBatch("ALTER TABLE tbl_setting ADD show_uom boolean DEFAULT true");
        stmt.addBatch("ALTER TABLE tbl_setting ADD show_tax boolean DEFAULT true");

        stmt.executeBatch();
    }
}
