/*
 * Adds a nullable TIME column inv_time to tbl_medical_test and attaches a database comment
 * describing it, both in one batch. The comment statement needs the column to exist, so it must
 * stay second.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V10_0_7__Add_Inv_Time_In_tblMedicalTest extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_medical_test ADD COLUMN inv_time TIME");
        stmt.addBatch("COMMENT ON COLUMN tbl_medical_test.inv_time IS 'To store the Time of report creation'");

        stmt.executeBatch();
    }

}
