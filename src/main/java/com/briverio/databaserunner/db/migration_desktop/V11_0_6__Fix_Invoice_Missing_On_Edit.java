/*
 * Turns empty-string comment values back into NULL in four detail tables: invoice, invoice return,
 * memorized invoice and item-wise return details. The four UPDATEs are independent, so their order
 * has no effect. Rows whose comment is already NULL or non-empty are left unchanged.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_6__Fix_Invoice_Missing_On_Edit extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("UPDATE tbl_invoice_detail SET comment = NULL WHERE comment = '';");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("UPDATE tbl_invoice_return_detail SET comment = NULL WHERE comment = '';");
        ps1.executeUpdate();
        
        PreparedStatement ps3 = cntxt.getConnection().prepareStatement("UPDATE tbl_memorize_invoice_detail SET comment = NULL WHERE comment = '';");
        ps3.executeUpdate();
        
        PreparedStatement ps4 = cntxt.getConnection().prepareStatement("UPDATE tbl_item_wise_return_detail SET comment = NULL WHERE comment = '';");
        ps4.executeUpdate();
    }
}
