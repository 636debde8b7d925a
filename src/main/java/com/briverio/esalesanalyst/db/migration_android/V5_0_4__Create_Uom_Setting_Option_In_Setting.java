/*
 * Adds uom_status, a VARCHAR(20) column, to tbl_setting alongside the unit-of-measure columns
 * added by V5_0_1.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_4__Create_Uom_Setting_Option_In_Setting extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD uom_status VARCHAR(20)");
        ps1.execute();
    }
    
}
