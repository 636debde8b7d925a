/*
 * Adds a nullable memorized_business_header column of up to 50 characters to tbl_setting in a
 * one-statement batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_7__Add_Memorized_Business_Header_Column_in_TblSetting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();
            stmt.addBatch("ALTER TABLE tbl_setting ADD memorized_business_header VARCHAR(50)");

            stmt.executeBatch();
        } catch (SQLException e) {
            // Wrapping lets the SQLException leave a method that declares no checked exceptions.
            // It is not logged here.
            throw new RuntimeException(e);
        }
    }
}
