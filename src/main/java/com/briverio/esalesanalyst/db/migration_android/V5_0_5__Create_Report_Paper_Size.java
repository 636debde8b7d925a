/*
 * Adds report_default_size, a VARCHAR(20) column, to tbl_setting through one prepared ALTER TABLE;
 * existing rows have it unset.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_5__Create_Report_Paper_Size extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD report_default_size VARCHAR(20)");  
        ps1.execute();
    }
    
}
