/*
 * Rebuilds the ids column of supplier ledger rows from their purchase and purchase-return
 * descriptions, using one batch of four updates.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_1__Fix_SupplierLedger_Module_Ids extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        
        // Example: 'Purchase # 12 (Cash)' loses 'Purchase # ' and ' (Cash)', leaving '12', so ids
        // becomes 'PC12'. A 'Purchase Return # ...' row never matches 'Purchase # %', because
        // 'Return' follows 'Purchase '.
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = ('PC' + REPLACE(REPLACE(description, 'Purchase # ', ''), ' (Cash)', '')) WHERE description LIKE 'Purchase # %'  and description LIKE '% (Cash)'");
        // Bank rows get the same 'PC' prefix as cash rows; only the removed suffix differs.
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = ('PC' + REPLACE(REPLACE(description, 'Purchase # ', ''), ' (Bank)', '')) WHERE description LIKE 'Purchase # %'  and description LIKE '% (Bank)'");
        // 'Purchase Return # 5 (Cash)' becomes 'PRC5'.
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = ('PRC' + REPLACE(REPLACE(description, 'Purchase Return # ', ''), ' (Cash)', '')) WHERE description LIKE 'Purchase Return # %'  and description LIKE '% (Cash)'");
        stmt.addBatch("UPDATE tbl_supplier_ledger SET ids = ('PRC' + REPLACE(REPLACE(description, 'Purchase Return # ', ''), ' (Bank)', '')) WHERE description LIKE 'Purchase Return # %'  and description LIKE '% (Bank)'");

        stmt.executeBatch();
    }

}
