/*
 * Adds an int packing column to eight invoice, return, purchase and order detail tables and sets
 * it to 1 on every existing row. It then rewrites each tbl_price_list comment to keep only its
 * digits. The ALTERs run first because the batched UPDATEs need the new columns.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_10__Create_Packing_Column_In_Order_Purchase_Invoice extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement stmt;
        // Each ALTER uses a plain ADD without IF NOT EXISTS, so it fails if the column is already
        // there.
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_item_wise_return_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_purchase_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ADD packing int;");
        stmt.execute();
        stmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_order_detail ADD packing int;");
        stmt.execute();
        
        // Rows inserted before this migration would otherwise hold NULL packing; this batch sets
        // all of them to 1 in one executeBatch call.
        stm = cntxt.getConnection().createStatement();
        stm.addBatch("UPDATE tbl_invoice_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_invoice_return_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_item_wise_return_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_memorize_invoice_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_purchase_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_purchase_return_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_purchase_item_return_detail SET packing = 1");
        stm.addBatch("UPDATE tbl_order_detail SET packing = 1");
        stm.executeBatch();
        
        Statement priceListStm = cntxt.getConnection().createStatement();
        
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT comment, id FROM tbl_price_list");
        
        while (rs.next()) {
        
            // A NULL comment is treated as empty and ends up stored as ''.
            String str = rs.getString("comment")==null ? "" : rs.getString("comment");
            // Removes every non-digit: 'Rs 1,250/-' becomes '1250', and a comment with no digits
            // becomes ''.
            String numberOnly = str.replaceAll("[^0-9]", "");
            String commentPrice = numberOnly == null || numberOnly.isEmpty() ? "" : numberOnly;
            
            // The id is read as an int and left unquoted, while the digit string is written back
            // quoted, so comment stays a text value.
            priceListStm.addBatch("UPDATE tbl_price_list set comment = '"+commentPrice+"' WHERE id = "+rs.getInt("id"));
        }
        
        // Runs one UPDATE per price-list row; with no rows the batch is empty.
        priceListStm.executeBatch();
    }
}
