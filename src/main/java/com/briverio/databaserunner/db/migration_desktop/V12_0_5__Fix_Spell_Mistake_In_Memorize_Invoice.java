/*
 * Overwrites m_status with 'Pending' on every row of tbl_memorize_invoice, since the update has no
 * WHERE clause; V13_0_3 later marks rows that have an invoice_id as 'Converted'.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_5__Fix_Spell_Mistake_In_Memorize_Invoice extends BaseJavaMigration {
    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("UPDATE tbl_memorize_invoice SET m_status='Pending'");
        ps.executeUpdate();
    }
}
