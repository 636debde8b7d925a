/*
 * Adds a TIME column inv_time to tbl_medical_test with a column comment; rows that already exist
 * get NULL because no default is given.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_7__Add_Inv_Time_In_tblMedicalTest extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_medical_test ADD COLUMN inv_time TIME COMMENT 'To store the Time of report creation'");

        stmt.executeBatch();
    }
}
