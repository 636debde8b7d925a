/*
 * Rebuilds the ids of customer ledger rows from their numeric id, choosing the prefix by
 * description: CLC for cash adjustments, CLB for bank adjustments and CL for receivables.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_7__Edit_Customer_Ledger extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_customer_ledger SET ids = 'CLC' + id WHERE DESCRIPTION LIKE 'Adjustment (Cash)%'");
        stmt.addBatch("UPDATE tbl_customer_ledger SET ids = 'CLB' + id WHERE DESCRIPTION LIKE 'Adjustment (Bank)%'");
        // With no wildcard, this LIKE matches only the exact description Receivable; the three
        // conditions never overlap, so the order of the batch does not change the result.
        stmt.addBatch("UPDATE tbl_customer_ledger SET ids = 'CL' + id WHERE DESCRIPTION LIKE 'Receivable'");
        stmt.executeBatch();
    }
}
