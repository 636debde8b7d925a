/*
 * Switches the CLC marker in customer ledger ids to CLB for bank adjustment rows.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_4__Fix_Customer_Ledger_IDS_For_Customer_Adjustement extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // LIKE without wildcards matches only the exact text 'Adjustment (Bank)', and every CLC in
        // a matching id is replaced.
        stmt.addBatch("UPDATE tbl_customer_ledger SET ids = REPLACE(ids, 'CLC', 'CLB') WHERE description LIKE 'Adjustment (Bank)'");
        stmt.executeBatch();
    }

}
