/*
 * Rewrites description and ids on the tbl_customer_ledger rows whose description starts with Cash
 * Out, using one UPDATE sent as a batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_8__Fix_Customer_Ledger_IDS_For_Cash_Out extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Both CASE expressions test the same keys. A bank statement whose ids equals 'CLB' +
        // cl.id wins and sets Cash Out (Bank) with that key; otherwise a cash register match on
        // 'CLC' + cl.id gives Cash Out (Cash). A row with neither match gets NULL in both columns.
        stmt.addBatch("UPDATE tbl_customer_ledger AS cl "
                + "SET description = CASE "
                + "       WHEN EXISTS (SELECT 1 FROM tbl_bank_statement AS bs WHERE bs.ids = 'CLB' + cl.id) THEN 'Cash Out (Bank)' "
                + "       WHEN EXISTS (SELECT 1 FROM tbl_cash_register AS cr WHERE cr.ids = 'CLC' + cl.id) THEN 'Cash Out (Cash)' "
                + "       ELSE NULL "
                + "   END, "
                + "ids = CASE "
                + "       WHEN EXISTS (SELECT 1 FROM tbl_bank_statement AS bs WHERE bs.ids = 'CLB' + cl.id) THEN 'CLB' + cl.id "
                + "       WHEN EXISTS (SELECT 1 FROM tbl_cash_register AS cr WHERE cr.ids = 'CLC' + cl.id) THEN 'CLC' + cl.id "
                + "       ELSE NULL "
                + "   END "
                + "WHERE cl.description LIKE 'Cash Out%'");
        stmt.executeBatch();
    }
}
