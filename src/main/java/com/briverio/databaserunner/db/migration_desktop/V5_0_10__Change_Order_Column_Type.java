/*
 * Changes order_no to int in six order and purchase tables, handling one table after another in a
 * fixed sequence. For each table it drops the insert, delete and update sync-log triggers, alters
 * the column, and then recreates the three triggers. On every row change these triggers insert the
 * operation name, 'pending', the current time, the table name and the row's id into
 * PUBLIC.TBL_SYNC_LOG. The four purchase tables first have empty order_no strings set to NULL. No
 * step catches its SQLException, so the first failing statement, such as dropping a trigger that
 * does not exist, ends the migration with an exception.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Holds no state; all the work happens in migrate through the connection from the Context.
 */
public class V5_0_10__Change_Order_Column_Type extends BaseJavaMigration {

	/**
	 * Each statement runs as soon as it is prepared and nothing is batched, so every statement
	 * before a failure has already run.
	 */
	@Override
	public void migrate(Context cntxt) throws Exception {
            
        /*
        TBL_ORDER
        */
        PreparedStatement ps = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_log_insert ");
        // Trigger names follow tgr_tbl_<table>_log_<operation>; the trailing spaces in these DROP
        // strings do not change the statement.
        ps.executeUpdate();
        
        // The drop order here is insert, delete, update, while the create order below is insert,
        // update, delete. Each is a separate statement.
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_log_delete  ");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_log_update   ");
        ps2.executeUpdate();
        
        // All three triggers on tbl_order are gone by this point, so the column change runs with
        // nothing attached to the table. tbl_order gets no blank-to-NULL step, so its existing
        // values must already convert to int.
        PreparedStatement ps3 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_order ALTER COLUMN order_no int");
        ps3.executeUpdate();
        
        // The insert trigger reads the NEW row, so effected_row_id is the id of the row just
        // added.
        PreparedStatement ps5 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_log_insert "
                + "AFTER INSERT ON tbl_order "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_order', newrow.id);");
        // If the CREATE below fails, the table keeps this insert trigger but has no update or
        // delete trigger, because the drops above have already run.
        ps5.executeUpdate();
        
        // The update trigger takes the OLD row under the alias newrow, so the logged id is the id
        // the row had before the update.
        PreparedStatement ps6 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_log_update "
                + "AFTER UPDATE ON tbl_order "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_order', newrow.id);");
        ps6.executeUpdate();
        
        // For deletes only the OLD row exists. The alias is still named newrow, and the logged id
        // is that of the removed row.
        PreparedStatement ps7 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_log_delete "
                + "AFTER DELETE ON tbl_order "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_order', newrow.id);");
        // With the delete trigger back, tbl_order again logs inserts, updates and deletes to the
        // sync log.
        ps7.executeUpdate();
        
        /*
        TBL_ORDER_DETAIL
        */
        PreparedStatement ps8 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_detail_log_insert ");
        // tbl_order_detail follows the same drop, alter and recreate sequence as tbl_order, with
        // the same trigger bodies apart from the table name.
        ps8.executeUpdate();
        
        PreparedStatement ps9 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_detail_log_delete  ");
        ps9.executeUpdate();
        
        PreparedStatement ps10 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_order_detail_log_update   ");
        ps10.executeUpdate();
        
        PreparedStatement ps11 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_order_detail ALTER COLUMN order_no int");
        // As with tbl_order, no empty-string cleanup runs first, so order_no values here must
        // already be convertible to int.
        ps11.executeUpdate();
        
        // Insert logging uses NEW, and the two triggers below use OLD, the same split as for
        // tbl_order.
        PreparedStatement ps12 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_detail_log_insert "
                + "AFTER INSERT ON tbl_order_detail "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_order_detail', newrow.id);");
        ps12.executeUpdate();
        
        PreparedStatement ps13 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_detail_log_update "
                + "AFTER UPDATE ON tbl_order_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_order_detail', newrow.id);");
        ps13.executeUpdate();
        
        // effected_table_name is a fixed literal in each trigger body, so it has to match the
        // table the trigger is created on.
        PreparedStatement ps14 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_order_detail_log_delete "
                + "AFTER DELETE ON tbl_order_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_order_detail', newrow.id);");
        // tbl_order_detail is done. The purchase tables that follow add a blank-cleanup step
        // before their trigger drops.
        ps14.executeUpdate();

        /*
        TBL_PURCHASE
        */
        //Update empty order_no values to null
        PreparedStatement ps151 = cntxt.getConnection().prepareStatement(
            "UPDATE tbl_purchase SET order_no = NULL WHERE order_no = '' ");
        // Blank order_no strings cannot be converted to int, so they become NULL before the ALTER.
        // For example, '' becomes NULL while '42' later converts to 42. Any other non-numeric text
        // would still make the ALTER fail.
        ps151.executeUpdate();
        
        // The cleanup above runs while the old triggers still exist, so each blanked row fires
        // tgr_tbl_purchase_log_update and adds an 'update' entry to the sync log.
        PreparedStatement ps15 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_log_insert ");
        ps15.executeUpdate();
        
        PreparedStatement ps16 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_log_delete  ");
        ps16.executeUpdate();
        
        PreparedStatement ps17 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_log_update   ");
        ps17.executeUpdate();
        
        PreparedStatement ps18 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_purchase ALTER COLUMN order_no int");
        // Runs only after all three drops succeed, so tbl_purchase is altered with no trigger
        // attached.
        ps18.executeUpdate();
        
        // Recreated under the names dropped above, so tbl_purchase again ends with three logging
        // triggers of those names, now on the altered table.
        PreparedStatement ps19 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_log_insert "
                + "AFTER INSERT ON tbl_purchase "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_purchase', newrow.id);");
        ps19.executeUpdate();
        
        // Update logging records the pre-update id through OLD ROW.
        PreparedStatement ps20 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_log_update "
                + "AFTER UPDATE ON tbl_purchase "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_purchase', newrow.id);");
        ps20.executeUpdate();
        
        PreparedStatement ps21 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_log_delete "
                + "AFTER DELETE ON tbl_purchase "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_purchase', newrow.id);");
        ps21.executeUpdate();

        /*
        TBL_PURCHASE_DETAIL
        */
        //Update empty order_no values to null
        PreparedStatement ps221 = cntxt.getConnection().prepareStatement(
            "UPDATE tbl_purchase_detail SET order_no = NULL WHERE order_no = ''");
        // This is the same blank-to-NULL step as for tbl_purchase. Here too the update trigger
        // still exists, so each changed row also gets a sync-log entry.
        ps221.executeUpdate();
        
        PreparedStatement ps22 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_detail_log_insert ");
        ps22.executeUpdate();
        
        PreparedStatement ps23 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_detail_log_delete  ");
        ps23.executeUpdate();
        
        PreparedStatement ps24 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_detail_log_update   ");
        ps24.executeUpdate();
        
        PreparedStatement ps25 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_purchase_detail ALTER COLUMN order_no int");
        // The cleanup has to come before this ALTER; in the other order, '' values would still be
        // in the column when it is converted.
        ps25.executeUpdate();
        
        // These are the insert, update and delete triggers for tbl_purchase_detail, each writing
        // newrow.id under the table name 'tbl_purchase_detail'.
        PreparedStatement ps26 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_detail_log_insert "
                + "AFTER INSERT ON tbl_purchase_detail "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_purchase_detail', newrow.id);");
        ps26.executeUpdate();
        
        PreparedStatement ps27 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_detail_log_update "
                + "AFTER UPDATE ON tbl_purchase_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_purchase_detail', newrow.id);");
        ps27.executeUpdate();
        
        PreparedStatement ps28 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_detail_log_delete "
                + "AFTER DELETE ON tbl_purchase_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_purchase_detail', newrow.id);");
        ps28.executeUpdate();
        
        /*
        TBL_PURCHASE_RETURN
        */
        //Update empty order_no values to null
        PreparedStatement ps291 = cntxt.getConnection().prepareStatement(
            "UPDATE tbl_purchase_return SET order_no = NULL WHERE order_no = '' ");
        // tbl_purchase_return gets the same blank cleanup, trigger drops, alter and rebuild as
        // tbl_purchase.
        ps291.executeUpdate();
        
        PreparedStatement ps29 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_log_insert ");
        ps29.executeUpdate();
        
        PreparedStatement ps30 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_log_delete  ");
        ps30.executeUpdate();
        
        PreparedStatement ps31 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_log_update   ");
        ps31.executeUpdate();
        
        PreparedStatement ps32 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_purchase_return ALTER COLUMN order_no int");
        // Every blank order_no in tbl_purchase_return is NULL by now, and NULL stays NULL in the
        // int column.
        ps32.executeUpdate();
        
        // Only the table name differs from the tbl_purchase triggers.
        PreparedStatement ps33 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_log_insert "
                + "AFTER INSERT ON tbl_purchase_return "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_purchase_return', newrow.id);");
        ps33.executeUpdate();
        
        PreparedStatement ps34 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_log_update "
                + "AFTER UPDATE ON tbl_purchase_return "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_purchase_return', newrow.id);");
        ps34.executeUpdate();
        
        PreparedStatement ps35 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_log_delete "
                + "AFTER DELETE ON tbl_purchase_return "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_purchase_return', newrow.id);");
        ps35.executeUpdate();

        /*
        TBL_PURCHASE_RETURN_DETAIL
        */
        //Update empty order_no values to null
        PreparedStatement ps361 = cntxt.getConnection().prepareStatement(
            "UPDATE tbl_purchase_return_detail SET order_no = NULL WHERE order_no = ''");
        // This is the last table in the sequence, tbl_purchase_return_detail, handled exactly like
        // tbl_purchase_detail.
        ps361.executeUpdate();
        
        PreparedStatement ps36 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_detail_log_insert ");
        ps36.executeUpdate();
        
        PreparedStatement ps37 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_detail_log_delete  ");
        ps37.executeUpdate();
        
        PreparedStatement ps38 = cntxt.getConnection().prepareStatement(
            "DROP TRIGGER tgr_tbl_purchase_return_detail_log_update   ");
        ps38.executeUpdate();
        
        PreparedStatement ps39 = cntxt.getConnection().prepareStatement(
            "ALTER TABLE tbl_purchase_return_detail ALTER COLUMN order_no int");
        // A failure here leaves the earlier five tables already converted, because nothing done
        // above is undone by this method.
        ps39.executeUpdate();
        
        PreparedStatement ps40 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_detail_log_insert "
                + "AFTER INSERT ON tbl_purchase_return_detail "
                + "REFERENCING NEW ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('insert', 'pending', current_timestamp, 'tbl_purchase_return_detail', newrow.id);");
        ps40.executeUpdate();
        
        PreparedStatement ps41 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_detail_log_update "
                + "AFTER UPDATE ON tbl_purchase_return_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('update', 'pending', current_timestamp, 'tbl_purchase_return_detail', newrow.id);");
        ps41.executeUpdate();
        
        // This is the final trigger; after it runs, all six tables have an int order_no and three
        // rebuilt sync-log triggers each.
        PreparedStatement ps42 = cntxt.getConnection().prepareStatement(
            "CREATE TRIGGER tgr_tbl_purchase_return_detail_log_delete "
                + "AFTER DELETE ON tbl_purchase_return_detail "
                + "REFERENCING OLD ROW AS newrow "
                + "FOR EACH ROW "
                + "INSERT INTO PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) "
                + "VALUES('delete', 'pending', current_timestamp, 'tbl_purchase_return_detail', newrow.id);");
        ps42.executeUpdate();
	}

}
