/*
 * Adds the fbr_integration boolean and the pos_reg_id VARCHAR(30) columns to tbl_setting. It then
 * adds an fbr_invoice_no VARCHAR(100) column to tbl_invoice, tbl_item_wise_return and
 * tbl_invoice_return. Five prepared statements run in order.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_8__Create_FBR_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD fbr_integration boolean;");
        ps.executeUpdate();
        
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD pos_reg_id VARCHAR(30);");
        ps1.executeUpdate();
        
        // The same fbr_invoice_no column goes on the three header tables, the invoice, item-wise
        // return and invoice return, not on their detail tables.
        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice ADD fbr_invoice_no VARCHAR(100);");
        ps2.executeUpdate();
        
        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_item_wise_return ADD fbr_invoice_no VARCHAR(100);");
        ps3.executeUpdate();
        
        PreparedStatement ps4 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return ADD fbr_invoice_no VARCHAR(100);");
        ps4.executeUpdate();
    }
}
