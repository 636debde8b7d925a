/*
 * Queues, for every user, visible 'Tax' settings of width 100 for tblPurchase and
 * tblPurchaseReturn in super.tbl_user_setting, and runs them as one batch. It then adds a tax
 * DOUBLE column to tbl_purchase, tbl_purchase_return, tbl_invoice, tbl_invoice_return and
 * tbl_memorize_invoice. stm is created before the loop since saveUserSetting fills its batch. Each
 * ALTER runs on its own with no existence check, so a table that already has a tax column makes
 * the migration throw at that step.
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

public class V4_0_4__Create_Tax_Purchase_Invoice extends BaseJavaMigration {

    /**
     * Shared with saveUserSetting; it is null until migrate assigns it.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        stm = context.getConnection().createStatement();

        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            String userId = rs.getString("id");
            saveUserSetting(userId);
        }
        // Setting rows are written before any column is added; the five ALTERs below do not read
        // them.
        stm.executeBatch();

        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase ADD tax DOUBLE;");
        ps.executeUpdate();

        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase_return ADD tax DOUBLE;");
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice ADD tax DOUBLE;");
        ps2.executeUpdate();

        PreparedStatement ps3 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return ADD tax DOUBLE;");
        ps3.executeUpdate();

        PreparedStatement ps4 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice ADD tax DOUBLE;");
        ps4.executeUpdate();

    }

    private void saveUserSetting(String userId) {
        try {
            // Unlike the settings in the other migrations here, visible is true. If this addBatch
            // throws, the tblPurchaseReturn row for that user is not queued.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Tax', 'ٹیکس',  true,  100, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'Tax', 'ٹیکس',  true,  100, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
