/*
 * Sets m_status in tbl_memorize_invoice to 'Panding' on every row whose value is 'Padding', using
 * a batch of one statement.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_6__Fix_Word_Panding_From_Padding_MemorizeInvoice extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_memorize_invoice SET m_status = 'Panding'WHERE m_status = 'Padding'");
        stmt.executeBatch();
    }

}
