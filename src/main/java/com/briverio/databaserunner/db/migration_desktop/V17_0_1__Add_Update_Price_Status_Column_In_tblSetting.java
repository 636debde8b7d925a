/*
 * Adds update_price_status to tbl_setting as a BOOLEAN defaulting to TRUE, with a column comment
 * tying it to the update_price_after_edit_opeing_stock_in procedure. Both statements run in one
 * batch, and the comment text is joined from two Java literals into one SQL string.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_1__Add_Update_Price_Status_Column_In_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD COLUMN update_price_status BOOLEAN DEFAULT TRUE");
        stmt.addBatch("COMMENT ON COLUMN tbl_setting.update_price_status IS 'Whether to call update_price_after_edit_opeing_stock_in procedure "
                + "on edit / not!'");
        stmt.executeBatch();
    }
}
