/*
 * Sets ids on bank statement rows from purchase and purchase-return descriptions in a single
 * batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_2__Fix_BankLedger_Module_Ids_Purchase extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        
        // Example: 'Purchase # 7' becomes 'PB7'. No suffix is removed, so any text after the
        // number stays in ids.
        stmt.addBatch("UPDATE tbl_bank_statement SET ids = ('PB' + REPLACE(description, 'Purchase # ', '')) WHERE description LIKE 'Purchase # %'");
        stmt.addBatch("UPDATE tbl_bank_statement SET ids = ('PRB' + REPLACE(description, 'Purchase Return # ', '')) WHERE description LIKE 'Purchase Return # %'");

        stmt.executeBatch();
    }

}
