/*
 * Rebuilds bank statement ids for invoice-return entries from the number in their descriptions.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V15_0_3__Fix_Bank_Statement_IDS_For_Invoice_Return extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // Only descriptions containing 'Invoice Return # ' change: 'Invoice Return # 7' leaves
        // '7', which + combines with 'IRB'.
        stmt.addBatch("UPDATE tbl_bank_statement SET ids = 'IRB' + REPLACE(description, 'Invoice Return # ', '') WHERE DESCRIPTION LIKE '%Invoice Return # %'");
        stmt.executeBatch();
    }

}
