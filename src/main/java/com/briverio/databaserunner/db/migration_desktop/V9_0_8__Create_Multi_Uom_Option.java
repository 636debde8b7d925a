/*
 * Moves the desktop database to units of measure per line, as one Flyway Java migration whose
 * steps run in a fixed order on the migration's connection. The three tbl_product sync-log
 * triggers are dropped, the model column is renamed to sec_unit, and the triggers are recreated. A
 * UOM column is then added to eight detail tables, tbl_uom is rebuilt with two rows, and products
 * and detail rows get default units. Product sizes are cut down to their digits. Last,
 * saveUserSetting queues eleven column settings per user in the shared stm batch, which runs once
 * after all users are read.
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

public class V9_0_8__Create_Multi_Uom_Option extends BaseJavaMigration {

    /**
     * Shared by migrate and saveUserSetting: migrate must assign it before the first
     * saveUserSetting call, since the helper only adds to its batch and never creates it.
     */
    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        // The three log triggers are dropped before the rename and recreated right after it, so
        // tbl_product has them again for the data updates further down.
        PreparedStatement ps = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_insert;");
        ps.execute();
        PreparedStatement ps1 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_delete;");
        ps1.execute();
        PreparedStatement ps2 = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_update;");
        ps2.execute();

        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_product ALTER COLUMN model RENAME TO sec_unit;");
        ps3.execute();

        // Sync-log triggers are recreated after the column rename
        PreparedStatement ps4 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_insert AFTER INSERT ON tbl_product "
                + "REFERENCING new ROW AS newrow "
                + "FOR EACH ROW BEGIN ATOMIC IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_product', newrow.id); "
                + "END IF; "
                + "END;");
        // Each trigger writes a pending row to tbl_sync_log only when the scalar subquery on
        // tbl_setting.desktop_auto_sync yields true; the insert trigger logs the new row's id.
        ps4.execute();

        // The delete and update triggers bind the old row under the alias newrow, so the logged id
        // is the row's id before the change.
        PreparedStatement ps5 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_delete AFTER DELETE ON tbl_product "
                + "REFERENCING old ROW AS newrow "
                + "FOR EACH ROW BEGIN ATOMIC IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_product', newrow.id); "
                + "END IF; "
                + "END;");
        ps5.execute();

        PreparedStatement ps6 = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_update AFTER UPDATE ON tbl_product "
                + "REFERENCING old ROW AS newrow "
                + "FOR EACH ROW BEGIN ATOMIC IF ((SELECT desktop_auto_sync FROM tbl_setting) = true) THEN INSERT INTO tbl_sync_log (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_product', newrow.id); "
                + "END IF; "
                + "END;");
        ps6.execute();
        // Adds UOM to eight detail tables; the later SET uom = 1 statements name these same
        // columns, because unquoted identifiers are not case-sensitive.
        PreparedStatement ps7 = context.getConnection().prepareStatement("ALTER TABLE tbl_order_detail ADD UOM VARCHAR(100);");
        ps7.execute();
        PreparedStatement ps8 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_detail ADD UOM VARCHAR(100);");
        ps8.execute();
        PreparedStatement ps9 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_return_detail ADD UOM VARCHAR(100);");
        ps9.execute();
        PreparedStatement ps10 = context.getConnection().prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ADD UOM VARCHAR(100);");
        ps10.execute();
        PreparedStatement ps11 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail ADD UOM VARCHAR(100);");
        ps11.execute();
        PreparedStatement ps12 = context.getConnection().prepareStatement("ALTER TABLE tbl_item_wise_return_detail ADD UOM VARCHAR(100);");
        ps12.execute();
        PreparedStatement ps13 = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail ADD UOM VARCHAR(100);");
        ps13.execute();
        PreparedStatement ps14 = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail ADD UOM VARCHAR(100);");
        ps14.execute();

        // tbl_uom is emptied and its id counter restarted before two fixed rows, id 1 'PCS' and id
        // 2 'Pack', are inserted with explicit ids.
        PreparedStatement ps15 = context.getConnection().prepareStatement("DELETE FROM tbl_uom");
        ps15.execute();

        PreparedStatement ps16 = context.getConnection().prepareStatement("ALTER TABLE tbl_uom ALTER COLUMN id RESTART WITH 1;");
        ps16.execute();

        PreparedStatement ps17 = context.getConnection().prepareStatement("INSERT INTO tbl_uom (id, category_name, description) VALUES(1, 'PCS', ''), (2, 'Pack', '');");
        ps17.execute();
        
        PreparedStatement ps171 = context.getConnection().prepareStatement("ALTER TABLE tbl_product ADD pro_unit VARCHAR(100);");
        ps171.execute();

        // Every product gets sec_unit 1, uom 2 and pro_unit 1, values that match the two tbl_uom
        // ids inserted above; pro_unit must already exist, as the step above adds it. Since the
        // update trigger exists again, each changed product also logs a pending sync entry when
        // auto sync is on.
        PreparedStatement ps18 = context.getConnection().prepareStatement("UPDATE tbl_product SET sec_unit = 1, uom = 2, pro_unit = 1");
        ps18.execute();

        // Each existing row in all eight detail tables is given uom 1, the id that 'PCS' received
        // above.
        PreparedStatement ps19 = context.getConnection().prepareStatement("UPDATE tbl_purchase_detail SET uom = 1;");
        ps19.execute();

        PreparedStatement ps20 = context.getConnection().prepareStatement("UPDATE tbl_purchase_return_detail SET uom = 1;");
        ps20.execute();

        PreparedStatement ps21 = context.getConnection().prepareStatement("UPDATE tbl_purchase_item_return_detail SET uom = 1;");
        ps21.execute();

        PreparedStatement ps22 = context.getConnection().prepareStatement("UPDATE tbl_invoice_detail SET uom = 1;");
        ps22.execute();

        PreparedStatement ps23 = context.getConnection().prepareStatement("UPDATE tbl_item_wise_return_detail SET uom = 1;");
        ps23.execute();

        PreparedStatement ps24 = context.getConnection().prepareStatement("UPDATE tbl_invoice_return_detail SET uom = 1;");
        ps24.execute();

        PreparedStatement ps25 = context.getConnection().prepareStatement("UPDATE tbl_memorize_invoice_detail SET uom = 1;");
        ps25.execute();

        PreparedStatement ps26 = context.getConnection().prepareStatement("UPDATE tbl_order_detail SET uom = 1;");
        ps26.execute();

        // Reduce each product's size to its digits only, defaulting to 1
        Statement stmt1 = context.getConnection().createStatement();
        // Rows are read through stmt2 while the updates are queued on stmt1, which keeps the open
        // result set apart from the batch.
        Statement stmt2 = context.getConnection().createStatement();
        ResultSet rs1 = stmt2.executeQuery("SELECT size, id FROM tbl_product");
        while (rs1.next()) {
            // A null or empty size falls back to "1" before any digits are stripped.
            String str = rs1.getString("size") != null && !rs1.getString("size").equals("") ? rs1.getString("size") : "1";
            String numberOnly = str.replaceAll("[^0-9]", "");
            // Sizes with no digit fall back to "1" as well: "12 Pcs" becomes "12", while "Box"
            // becomes "" and so "1".
            String packing = numberOnly != null && !numberOnly.isEmpty() ? numberOnly : "1";
            // The digit string goes into the SQL as a numeric literal, and all of these updates
            // run in one batch once the loop ends.
            stmt1.addBatch("UPDATE tbl_product set size = " + packing + " WHERE id = " + rs1.getInt("id"));
        }
        stmt1.executeBatch();

        stm = context.getConnection().createStatement();
        Statement stm1 = context.getConnection().createStatement();
        // Every row of tbl_user gets its settings queued; with no users the batch stays empty and
        // executeBatch inserts nothing.
        ResultSet rs = stm1.executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        stm.executeBatch();

    }

    /**
     * Queues eleven tbl_user_setting inserts for one user on the shared stm: a visible UOM column
     * of width 70 for ten screen tables, and a SecondaryUnit column for tblProduct, each with a
     * label in col_name_urdu written as Unicode escapes. Nothing runs here; migrate executes the
     * batch.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewItemWiseReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllItemWiseReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceMemorizedOverAll', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseItemReturn', 'UOM', '\u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'SecondaryUnit', '\u0633\u06cc\u06a9\u0646\u0688\u0631\u06cc \u06cc\u0648\u0646\u0679',  true,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            // An SQLException from addBatch is logged at SEVERE and not rethrown, so that user's
            // remaining inserts are skipped while the migration goes on with the next user.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
