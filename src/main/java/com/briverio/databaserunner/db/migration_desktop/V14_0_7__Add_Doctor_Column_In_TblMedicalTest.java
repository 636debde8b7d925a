/*
 * Adds a doctor_name VARCHAR(100) column to tbl_prescription; as this migrate declares no checked
 * exceptions, any SQLException is wrapped in a RuntimeException.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_7__Add_Doctor_Column_In_TblMedicalTest extends BaseJavaMigration {
    
    @Override
    public void migrate(Context context) {
        
        try {
            Statement stmt = context
                    .getConnection()
                    .createStatement();
            
            stmt.addBatch("ALTER TABLE tbl_prescription ADD doctor_name VARCHAR(100)");
            
            stmt.executeBatch();
        } catch (SQLException ex) {
            // The unchecked rethrow still reaches Flyway, which then fails this migration.
            throw new RuntimeException(ex);
        }
        
    }
}
