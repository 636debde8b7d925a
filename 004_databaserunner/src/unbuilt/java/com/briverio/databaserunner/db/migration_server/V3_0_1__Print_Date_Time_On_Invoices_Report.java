/*
 * Adds a nullable inv_time column of SQL type time, which holds a time of day without a date, to
 * tbl_invoice, tbl_invoice_return and tbl_memorize_invoice. Rows that existed before get NULL.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1__Print_Date_Time_On_Invoices_Report extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement alterInvoiceColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD inv_time time;");
        alterInvoiceColumn.executeUpdate();

        // Each ALTER runs on its own; if a later one fails, the earlier tables keep the new
        // column.
        PreparedStatement alterInvoiceReturnColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD inv_time time;");
        alterInvoiceReturnColumn.executeUpdate();

        PreparedStatement alterMemorizeInvoiceReturnColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice ADD inv_time time;");
        alterMemorizeInvoiceReturnColumn.executeUpdate();
    }
}
