/*
 * A Flyway Java migration that adds a text column of up to 250 characters to
 * tbl_medical_test_detail.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the remarks recorded with each test of a medical test.
 */
public class V18_0_8__Add_Remarks_Column_In_tblMedicalTestDetail extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Test lines recorded before this version get NULL remarks, so code reading the column
        // must allow for NULL.
        stmt.addBatch("ALTER TABLE tbl_medical_test_detail ADD remarks VARCHAR(250)");
        stmt.executeBatch();
    }
}
