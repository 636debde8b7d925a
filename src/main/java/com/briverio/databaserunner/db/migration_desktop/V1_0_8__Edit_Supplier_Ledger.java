/*
 * Gives supplier ledger rows new ids built from their id: SLC for cash adjustments, SLB for bank
 * adjustments and SL for rows described exactly as Payable. A row with id 9 described 'Adjustment
 * (Bank) x' gets SLB joined with 9.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_8__Edit_Supplier_Ledger extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = 'SLC' + id WHERE DESCRIPTION LIKE 'Adjustment (Cash)%'");
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = 'SLB' + id WHERE DESCRIPTION LIKE 'Adjustment (Bank)%'");
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = 'SL' + id WHERE DESCRIPTION LIKE 'Payable'");
        stmt.executeBatch();
    }
}
