/*
 * Renames tbl_product's colour column to location and adds a hidden Location entry to each user's
 * grid settings. The three product log triggers are dropped before the rename and recreated with
 * the same names after it, so inserts, updates and deletes on tbl_product keep logging 'pending'
 * rows to TBL_SYNC_LOG. migrate creates the shared stm, saveUserSetting fills it, and migrate runs
 * it once.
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

public class V3_0_4__Change_Color_To_Location_Column extends BaseJavaMigration {

    /**
     * Null until migrate assigns it, and saveUserSetting relies on it being set first.
     */
    Statement stm = null;

    public void migrate(Context context) throws Exception {

        PreparedStatement dropInsertTrigger;
        // DROP TRIGGER has no IF EXISTS here, so a missing trigger throws and stops the migration
        // before the rename.
        dropInsertTrigger = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_insert;");
        dropInsertTrigger.executeUpdate();

        PreparedStatement dropUpdateTrigger;
        dropUpdateTrigger = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_update;");
        dropUpdateTrigger.executeUpdate();

        PreparedStatement dropDeleteTrigger;
        dropDeleteTrigger = context.getConnection().prepareStatement("DROP TRIGGER tgr_tbl_product_log_delete;");
        dropDeleteTrigger.executeUpdate();

        PreparedStatement renameColour;
        renameColour = context.getConnection().prepareStatement("ALTER TABLE tbl_product ALTER COLUMN colour RENAME TO location;");
        renameColour.executeUpdate();

        PreparedStatement createInsertTrigger;
        createInsertTrigger = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_insert AFTER INSERT ON tbl_product REFERENCING NEW ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('insert', 'pending', current_timestamp, 'tbl_product', newrow.id);");
        createInsertTrigger.executeUpdate();

        PreparedStatement createUpdateTrigger;
        // Here newrow is the alias of the OLD row, so the logged id is the one before the update.
        createUpdateTrigger = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_update AFTER UPDATE ON tbl_product REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('update', 'pending', current_timestamp, 'tbl_product', newrow.id);");
        createUpdateTrigger.executeUpdate();

        PreparedStatement createDeleteTrigger;
        createDeleteTrigger = context.getConnection().prepareStatement("CREATE TRIGGER tgr_tbl_product_log_delete AFTER DELETE ON tbl_product REFERENCING OLD ROW AS newrow FOR EACH ROW INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) VALUES('delete', 'pending', current_timestamp, 'tbl_product', newrow.id);");
        createDeleteTrigger.executeUpdate();

        stm = context.getConnection().createStatement();
        // The user query gets its own Statement, which keeps its open ResultSet apart from the
        // batch in stm.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // One batch carries all the inserts. Two users give six rows, and no users give an empty
        // batch.
        stm.executeBatch();
    }

    /**
     * Queues three inserts per user, one each for the tblProduct, tblNewInvoice and
     * tblNewInvoiceReturn grids, each hidden at width 100.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Location', 'مقام',  false,  100, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Location', 'مقام',  false,  100, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Location', 'مقام',  false,  100, '" + userId + "')");

        } catch (SQLException ex) {
            // The error is logged and not rethrown, so migrate moves on to the next user.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
