/*
 * Adds an invoice_no VARCHAR(100) column to tbl_purchase and tbl_purchase_return. Then, for every
 * user, it queues two hidden 'Invoice#' grid settings of width 100 in super.tbl_user_setting, one
 * for tblPurchase and one for tblPurchaseReturn. The shared Statement stm is created before the
 * user loop because saveUserSetting appends to its batch, which migrate runs once afterwards.
 * Last, it recomputes pur_price in tbl_invoice_detail from stock averages.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_1__Invoice_No_Purchase_Module extends BaseJavaMigration {

    /**
     * Holds the batch of setting inserts; it is assigned in migrate before saveUserSetting is
     * first called.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase ADD invoice_no VARCHAR(100);");
        ps.executeUpdate();
        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase_return ADD invoice_no VARCHAR(100);");
        ps1.executeUpdate();

        stm = context.getConnection().createStatement();

        // Unlike the backup-module migration, this covers every user, including id 1.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            String userId = rs.getString("id");
            saveUserSetting(userId);
        }
        // All setting rows are written here; if tbl_user is empty, no insert runs.
        stm.executeBatch();

        // Each invoice detail row takes the average purchase price of stock rows with the same
        // product and batch; with no matching stock the row keeps its price.
        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "UPDATE tbl_invoice_detail AS inv_detail SET pur_price = COALESCE((SELECT avg(pur_price) FROM tbl_stock WHERE product_id = inv_detail.product_id AND batch_no = inv_detail.batch_no GROUP BY product_id), inv_detail.pur_price)");
              // GROUP BY product_id leaves at most one row under the WHERE, so the subquery gives
              // a single value per detail row.
              ps2.executeUpdate();
    }

    private void saveUserSetting(String userId) {
        try {
            // userId is placed inside quotes, so user_id receives it as text. If this first
            // addBatch throws, the exception is logged and the tblPurchaseReturn row for that user
            // is never queued.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                            + "VALUES('tblPurchase', 'Invoice#', 'بل نمبر',  false,  100, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                            + "VALUES('tblPurchaseReturn', 'Invoice#', 'بل نمبر',  false,  100, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
