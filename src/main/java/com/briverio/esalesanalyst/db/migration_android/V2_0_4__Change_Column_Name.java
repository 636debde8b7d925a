/*
 * Renames columns in the invoice detail, memorized invoice detail and invoice return tables, and
 * rebuilds the two salesman views that read from the return table. In each detail table, the old
 * id is renamed to invoice_id before p_key takes the name id, since two columns cannot share one
 * name. vew_salesman_name is dropped before vew_salesman_invoice_return and recreated after it
 * because it selects from that view.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_4__Change_Column_Name extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        //Invoice
        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ALTER COLUMN id RENAME TO invoice_id;");
        ps3.executeUpdate();
        PreparedStatement ps4 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ALTER COLUMN p_key RENAME TO id;");
        ps4.executeUpdate();
        //Memorize Invoice
        PreparedStatement ps11 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ALTER COLUMN id RENAME TO invoice_id;");
        ps11.executeUpdate();
        PreparedStatement ps12 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ALTER COLUMN p_key RENAME TO id;");
        ps12.executeUpdate();
        //Salesman Views
        PreparedStatement ps16 = context.getConnection().prepareStatement("DROP VIEW vew_salesman_name ");
        ps16.executeUpdate();
        PreparedStatement ps17 = context.getConnection().prepareStatement("DROP VIEW vew_salesman_invoice_return ");
        ps17.executeUpdate();        
        //Invoice Return
        PreparedStatement ps21 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ALTER COLUMN p_key RENAME TO id;");
        ps21.executeUpdate();
        // sales_man falls back to the tbl_staff name for sales_man_id, e.g. a row with sales_man
        // NULL and sales_man_id 7 shows the name of staff 7. Rows with both columns NULL are left
        // out, and the subquery must return at most one row.
        PreparedStatement ps242 = context.getConnection().prepareStatement("CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS SELECT "
                + "    invoice_id, "
                + "    date, "
                + "    CASE"
                + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
                + "\t\tELSE sales_man "
                + "    END AS sales_man, "
                + "    items, "
                + "    payable"
                + " FROM tbl_invoice_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
        ps242.executeUpdate();
        // UNION removes duplicates, so a salesman appearing in invoices, memorized invoices and
        // returns is listed once.
        PreparedStatement ps241 = context.getConnection().prepareStatement("CREATE VIEW IF NOT EXISTS vew_salesman_name AS SELECT sales_man FROM vew_salesman UNION SELECT sales_man FROM vew_salesman_memorize_invoice UNION SELECT sales_man FROM vew_salesman_invoice_return");
        ps241.executeUpdate();
        //Invoice Return Details
        PreparedStatement ps28 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail ALTER COLUMN p_key RENAME TO id;");
        ps28.executeUpdate();        
    }
}
