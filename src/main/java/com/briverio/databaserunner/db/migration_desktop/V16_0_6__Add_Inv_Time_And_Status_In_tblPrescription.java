/*
 * Adds two nullable columns to tbl_prescription in one batch: inv_time as TIME and status as
 * VARCHAR(50). Only inv_time gets a column comment, and that comment comes right after its ALTER
 * because COMMENT ON needs the column to exist.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_6__Add_Inv_Time_And_Status_In_tblPrescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN inv_time TIME");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.inv_time IS 'To store the Time of invoice generation'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN status VARCHAR(50)");
        stmt.executeBatch();
    }
}
