/*
 * Adds a VARCHAR(100) invoice_no column to tbl_purchase and then tbl_purchase_return, each ALTER
 * executed as soon as it is prepared; rows already present receive NULL, and stored values are
 * limited to 100 characters.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_2__Invoice_No_Purchase_Module extends BaseJavaMigration {
    Statement stm = null;
    
    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase ADD invoice_no VARCHAR(100);");
        ps.executeUpdate();
        
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return ADD invoice_no VARCHAR(100);");
        ps1.executeUpdate();
    }
}
