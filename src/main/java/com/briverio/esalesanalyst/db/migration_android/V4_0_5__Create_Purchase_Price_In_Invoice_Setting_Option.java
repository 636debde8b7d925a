/*
 * Adds pur_price_status, a VARCHAR(100) column, to tbl_setting with one prepared ALTER TABLE
 * executed immediately.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_5__Create_Purchase_Price_In_Invoice_Setting_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD pur_price_status VARCHAR(100);");
        ps.execute();
    }
    
}
