/*
 * Adds a nullable VARCHAR(100) column, fbr_integration_for, to tbl_setting by running the DDL once
 * through a prepared statement that takes no parameters.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V19_0_3__Add_FBR_Integration_For_Column_In_tblSetting extends BaseJavaMigration {
    
    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_setting ADD fbr_integration_for VARCHAR(100)"
        );
        // For DDL, JDBC's executeUpdate returns 0, so the result carries nothing and is not used.
        ps.executeUpdate();
    }
    
}
