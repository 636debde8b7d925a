/*
 * Adds six text columns to tbl_prescription in one batch: hr_pulse, o2_sat, rr and p_diag as
 * VARCHAR(25), and clinical_history and drug_allergies as VARCHAR(110).
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_5__Add_Other_Columns_In_Prescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN hr_pulse VARCHAR(25) COMMENT 'HR/Pulse in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN o2_sat VARCHAR(25) COMMENT 'O2 Sat. in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN rr VARCHAR(25) COMMENT 'RR in Prescription Report'");

        // The two free-text fields get 110 characters, against 25 for the short readings, so
        // longer entries fit only in these two columns.
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN clinical_history VARCHAR(110) COMMENT 'Clinical History in Prescription Report'");

        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN drug_allergies VARCHAR(110) COMMENT 'Drug Allergies in Prescription Report'");
        
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN p_diag VARCHAR(25) COMMENT 'P. Diag in Prescription Report'");

        // Sends all six ALTER statements in the order queued; existing rows get NULL in each new
        // column because none has a default.
        stmt.executeBatch();
    }
}
