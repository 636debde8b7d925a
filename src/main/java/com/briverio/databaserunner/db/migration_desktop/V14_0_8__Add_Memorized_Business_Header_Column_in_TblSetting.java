/*
 * Adds a memorized_business_header VARCHAR(50) column to tbl_setting in a one-statement batch,
 * with no DEFAULT clause, and rethrows SQL errors unchecked.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_8__Add_Memorized_Business_Header_Column_in_TblSetting extends BaseJavaMigration {
    
    @Override
    public void migrate(Context context) {
        
        try {
            Statement stmt = context
                    .getConnection()
                    .createStatement();
            
            stmt.addBatch("ALTER TABLE tbl_setting ADD memorized_business_header VARCHAR(50)");
            
            stmt.executeBatch();
        } catch (SQLException ex) {
            // The wrapping is needed because this migrate has no throws clause for SQLException.
            throw new RuntimeException(ex);
        }
        
    }
}
