/*
 * Adds an update_price_status boolean to tbl_setting. Its column comment says it decides whether a
 * price-update procedure runs after an opening stock edit.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_1__Add_Update_Price_Status_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_setting ADD COLUMN update_price_status BOOLEAN DEFAULT TRUE COMMENT 'Whether to call update_price_after_edit_opeing_stock_in procedure on edit / not!'";
        // DEFAULT TRUE turns the setting on for existing rows.
        stmt.addBatch(st1);

        stmt.executeBatch();
    }
}
