/*
 * Sets m_status to 'Converted' on tbl_memorize_invoice rows whose invoice_id is not NULL; rows
 * without an invoice keep the 'Pending' that V12_0_5 assigned, unless something else has changed
 * them since.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V13_0_3__By_Mistake_In_Last_Migration_Update_Converted_To_Invoice_Status extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("UPDATE tbl_memorize_invoice SET m_status='Converted' WHERE invoice_id IS NOT NULL");
        ps.executeUpdate();
    }

}
