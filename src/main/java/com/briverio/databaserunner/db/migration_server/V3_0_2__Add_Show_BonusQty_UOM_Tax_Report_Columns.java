/*
 * Adds three boolean columns to tbl_setting that control whether bonus quantity, unit of measure
 * and tax are shown.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_2__Add_Show_BonusQty_UOM_Tax_Report_Columns extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_setting ADD show_bonus_qty boolean DEFAULT false";
        stmt.addBatch(st1);

        String st2 = "ALTER TABLE tbl_setting ADD show_uom boolean DEFAULT true";
        stmt.addBatch(st2);

        String st3 = "ALTER TABLE tbl_setting ADD show_tax boolean DEFAULT true";
        stmt.addBatch(st3);

        // Existing rows take the defaults, so bonus quantity starts hidden while unit of measure
        // and tax start shown.
        stmt.executeBatch();
    }
}
