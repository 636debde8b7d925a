/*
 * Adds two columns to tbl_prescription: an inv_time TIME column, commented as the time of invoice
 * generation, and a status column of up to 50 characters.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7__Add_Inv_Time_And_Status_In_tblPrescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        String st1 = "ALTER TABLE tbl_prescription ADD COLUMN inv_time TIME COMMENT 'To store the Time of invoice generation'";
        stmt.addBatch(st1);

        String st2 = "ALTER TABLE tbl_prescription ADD COLUMN status VARCHAR(50)";
        stmt.addBatch(st2);

        // Both ALTER statements run as one batch, and a failure in either propagates out of
        // migrate.
        stmt.executeBatch();
    }
}
