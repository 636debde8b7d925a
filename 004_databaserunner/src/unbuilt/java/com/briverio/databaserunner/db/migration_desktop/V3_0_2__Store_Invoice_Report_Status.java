/*
 * Fills in "Receipt Invoice" as the invoice report status when the setting is blank or null.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_2__Store_Invoice_Report_Status extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        // Both '' and NULL count as unset, and rows holding any other value are left alone.
        ResultSet rs = Connection.csExecuteQuery("SELECT id FROM tbl_setting WHERE invoice_report_status = '' or invoice_report_status IS NULL");
        // Only the first matching row changes, and with no match nothing happens.
        if (rs.next()) {
            PreparedStatement ps = Connection.prepareStatement("UPDATE tbl_setting SET invoice_report_status = ? WHERE id = ?");
            ps.setString(1, "Receipt Invoice");
            ps.setInt(2, rs.getInt("id"));
            ps.executeUpdate();
        }
    }
}
