/*
 * Prepares products and line-item tables for multiple units of measure. It renames
 * tbl_product.model to sec_unit and adds pro_unit to tbl_product. It also adds a UOM VARCHAR(100)
 * and a packing int column to each of eight detail tables covering orders, purchases, purchase
 * returns, purchase item returns, invoices, item-wise returns, invoice returns and memorize
 * invoices. Eighteen prepared statements run strictly in order, each executed as soon as it is
 * prepared.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_1__Create_Multi_Uom_Option extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Renaming keeps the existing model values, now under sec_unit, so any query still naming
        // model on tbl_product stops working.
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_product ALTER COLUMN model RENAME TO sec_unit;");
        ps.executeUpdate();

        // Eight UOM additions follow here (ps1 to ps8), one per detail table; the packing block
        // below covers the same eight tables.
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_order_detail ADD UOM VARCHAR(100);");
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_detail ADD UOM VARCHAR(100);");
        ps2.executeUpdate();

        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return_detail ADD UOM VARCHAR(100);");
        ps3.executeUpdate();

        PreparedStatement ps4 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ADD UOM VARCHAR(100);");
        ps4.executeUpdate();

        PreparedStatement ps5 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ADD UOM VARCHAR(100);");
        ps5.executeUpdate();

        PreparedStatement ps6 = context.getConnection().prepareStatement("ALTER TABLE tbl_item_wise_return_detail ADD UOM VARCHAR(100);");
        ps6.executeUpdate();

        PreparedStatement ps7 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail ADD UOM VARCHAR(100);");
        ps7.executeUpdate();

        PreparedStatement ps8 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ADD UOM VARCHAR(100);");
        ps8.executeUpdate();

        // pro_unit sits beside the renamed sec_unit on tbl_product.
        PreparedStatement ps9 = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD pro_unit VARCHAR(100);");
        ps9.executeUpdate();
        
        // packing is an int column with no default, so every existing detail row has it null.
        PreparedStatement ps10 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ADD packing int;");
        ps10.executeUpdate();
        
        PreparedStatement ps11 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail ADD packing int;");
        ps11.executeUpdate();
        
        PreparedStatement ps12 = context.getConnection().prepareStatement("ALTER TABLE tbl_item_wise_return_detail ADD packing int;");
        ps12.executeUpdate();
        
        PreparedStatement ps13 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ADD packing int;");
        ps13.executeUpdate();
        
        PreparedStatement ps14 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_detail ADD packing int;");
        ps14.executeUpdate();
        
        PreparedStatement ps15 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return_detail ADD packing int;");
        ps15.executeUpdate();
        
        PreparedStatement ps16 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ADD packing int;");
        ps16.executeUpdate();
        
        PreparedStatement ps17 = context.getConnection().prepareStatement("ALTER TABLE tbl_order_detail ADD packing int;");
        ps17.executeUpdate();
    }

}
