/*
 * Sets invoice_report_status to 'Receipt Invoice' on a tbl_setting row where it is NULL or an
 * empty string.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_2__Store_Invoice_Report_Status extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        ResultSet rs2 = context.getConnection().createStatement().executeQuery("SELECT id FROM tbl_setting WHERE invoice_report_status = '' or invoice_report_status IS NULL");
        // Only the first matching row is updated, and when no row matches, nothing happens.
        if (rs2.next()) {
            PreparedStatement ps = context.getConnection().prepareStatement("UPDATE tbl_setting SET invoice_report_status = ? WHERE id = ?");
            ps.setString(1, "Receipt Invoice");
            ps.setInt(2, rs2.getInt("id"));
            ps.executeUpdate();
        }
    }

}
