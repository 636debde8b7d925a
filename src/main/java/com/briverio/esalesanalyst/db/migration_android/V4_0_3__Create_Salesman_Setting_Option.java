/*
 * Adds a salesman_setting column to tbl_setting and a full_name column to tbl_user as two
 * statements, each prepared and executed in turn.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_3__Create_Salesman_Setting_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD salesman_setting VARCHAR(100);");
        ps.execute();
        
        // Runs only after the tbl_setting change has succeeded, since any failure above throws out
        // of migrate first.
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_user ADD full_name VARCHAR(100);");
        ps1.execute();
    }
    
}
