/*
 * Adds a nullable integer decimal_point column to tbl_setting. Existing rows get NULL because no
 * default is given.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_4__Create_Decimal_Point extends BaseJavaMigration{
    
    public void migrate(Context context) throws Exception{
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD decimal_point integer;");
        ps.executeUpdate();
    }
}
