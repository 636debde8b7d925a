/*
 * Adds a pur_price_status VARCHAR(100) column to tbl_setting. IF NOT EXISTS makes it a no-op when
 * the column is already there.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_10__Create_Purchase_Price_In_Invoice_Setting_Option extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD IF NOT EXISTS pur_price_status VARCHAR(100);");
        ps.execute();
    }

}
