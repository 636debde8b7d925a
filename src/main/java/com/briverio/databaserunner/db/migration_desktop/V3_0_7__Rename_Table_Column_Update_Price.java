/*
 * Resets invoice detail purchase prices from tbl_stock, then relabels each user's tblProduct
 * column setting from Size to Size/Packing. The price update is one statement over all invoice
 * detail rows, and the label update runs once per user.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7__Rename_Table_Column_Update_Price extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {

        PreparedStatement updatePurchasePrice;
        // Each detail row gets the average stock purchase price for its product and batch. Stock
        // prices of 10 and 20 give 15. With no stock match, pur_price is kept.
        updatePurchasePrice = context.getConnection().prepareStatement("UPDATE tbl_invoice_detail AS inv_detail SET pur_price = COALESCE((SELECT avg(pur_price) FROM tbl_stock WHERE product_id = inv_detail.product_id AND batch_no = inv_detail.batch_no GROUP BY product_id), inv_detail.pur_price)");
        // Within one product's filter, grouping by product_id yields at most one row, so the
        // subquery returns a single value or none.
        updatePurchasePrice.executeUpdate();

        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            PreparedStatement updateUserSetting;
            // Only tblProduct rows still named 'Size' change, so a user with no such row gets a
            // zero-row update.
            updateUserSetting = context.getConnection().prepareStatement("UPDATE super.tbl_user_setting SET col_name = 'Size/Packing', col_name_urdu = 'سائز / پیکنگ' WHERE table_name = 'tblProduct' and col_name = 'Size' and user_id = '" + rs.getString("id") + "'");
            updateUserSetting.executeUpdate();
        }

    }
}
