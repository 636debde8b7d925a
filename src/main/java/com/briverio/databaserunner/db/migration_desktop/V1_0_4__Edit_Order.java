/*
 * Puts OC in front of ids in tbl_cash_register rows, and OB in front of ids in tbl_bank_statement
 * rows, where description contains 'Order #'. Both updates are sent in one batch. The prefix goes
 * in front of whatever ids already holds, with nothing stripped first.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4__Edit_Order  extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        String order = "UPDATE tbl_cash_register SET ids = 'OC' + ids WHERE DESCRIPTION LIKE '%Order #%';";
        stmt.addBatch(order);
        order = "UPDATE tbl_bank_statement SET ids = 'OB' + ids WHERE DESCRIPTION LIKE '%Order #%';";
        stmt.addBatch(order);
        stmt.executeBatch();
    }
}
