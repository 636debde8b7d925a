/*
 * Adds six VARCHAR columns to tbl_prescription: hr_pulse, o2_sat, rr and p_diag at 25 characters,
 * and clinical_history and drug_allergies at 110. Each column gets a COMMENT ON COLUMN naming its
 * prescription report field, all in one ordered batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_9__Add_Other_Columns_In_Prescription extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN hr_pulse VARCHAR(25)");
        // Each COMMENT must follow its ADD COLUMN because it names a column that exists only once
        // that statement has run. The batch keeps this pairing order.
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.hr_pulse IS 'HR/Pulse in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN o2_sat VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.o2_sat IS 'O2 Sat. in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN rr VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.rr IS 'RR in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN clinical_history VARCHAR(110)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.clinical_history IS 'Clinical History in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN drug_allergies VARCHAR(110)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.drug_allergies IS 'Drug Allergies in Prescription Report'");
        stmt.addBatch("ALTER TABLE tbl_prescription ADD COLUMN p_diag VARCHAR(25)");
        stmt.addBatch("COMMENT ON COLUMN tbl_prescription.p_diag IS 'P. Diag in Prescription Report'");
        // No defaults are given, so existing prescriptions hold NULL in all six new columns.
        stmt.executeBatch();
    }
}
