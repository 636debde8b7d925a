/*
 * Adds billing_default_uom, a VARCHAR(20) column, to tbl_setting with a single prepared ALTER
 * TABLE executed immediately.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_7__Create_Default_Billing_Uom_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD billing_default_uom VARCHAR(20);");
        ps.executeUpdate();
    }
    
}
