/*
 * Works through four tables in turn: tbl_invoice_detail, tbl_memorize_invoice_detail,
 * tbl_invoice_return and tbl_invoice_return_detail. For each one it drops the three sync-log
 * triggers and renames p_key to id; in the two detail tables it first moves the old id to
 * invoice_id. It then recreates the triggers, so each insert, update or delete adds a 'pending'
 * row to PUBLIC.TBL_SYNC_LOG naming the table and the row's id. The salesman views over
 * tbl_invoice_return are dropped before that table changes and rebuilt afterwards. Statements run
 * one at a time in the written order, and any failure throws out of migrate.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_7__Change_Column_Name extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Triggers are dropped before any rename because their bodies refer to the row's id
        // column. All three trigger names must exist, since DROP TRIGGER carries no IF EXISTS
        // here.
        PreparedStatement ps = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_detail_log_insert ");
        ps.executeUpdate();
        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_detail_log_delete  ");
        ps1.executeUpdate();
        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_detail_log_update   ");
        ps2.executeUpdate();
        // id must move to invoice_id before p_key can take the name id. Reversing these two
        // renames would try to create a second column called id.
        PreparedStatement ps3 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_detail ALTER COLUMN id RENAME TO invoice_id;");
        ps3.executeUpdate();
        // Example: a detail row with id 7 and p_key 120 ends up with invoice_id 7 and id 120, and
        // from then on the triggers log 120.
        PreparedStatement ps4 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_detail ALTER COLUMN p_key RENAME TO id;");
        ps4.executeUpdate();
        // The insert trigger fires after each new row and logs operation 'insert', status
        // 'pending', the current timestamp, the table name and the new row's id.
        PreparedStatement ps5 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_detail_log_insert " +
                        "AFTER INSERT ON tbl_invoice_detail " +
                        "REFERENCING NEW ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('insert', 'pending', current_timestamp, 'tbl_invoice_detail', newrow.id);");
        ps5.executeUpdate();
        // The update trigger reads the OLD row under the alias newrow, so the logged id is the
        // value before the update; an update that changes id records the previous one.
        PreparedStatement ps6 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_detail_log_update " +
                        "AFTER UPDATE ON tbl_invoice_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('update', 'pending', current_timestamp, 'tbl_invoice_detail', newrow.id);");
        ps6.executeUpdate();
        // The delete trigger logs the removed row's id with operation 'delete'.
        PreparedStatement ps7 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_detail_log_delete " +
                        "AFTER DELETE ON tbl_invoice_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('delete', 'pending', current_timestamp, 'tbl_invoice_detail', newrow.id);");
        ps7.executeUpdate();

        // The same drop, rename and recreate sequence is repeated for tbl_memorize_invoice_detail,
        // whose triggers log that table's name.
        PreparedStatement ps8 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_insert ");
        ps8.executeUpdate();
        PreparedStatement ps9 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_delete  ");
        ps9.executeUpdate();
        PreparedStatement ps10 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_memorize_invoice_detail_log_update   ");
        ps10.executeUpdate();
        // As with tbl_invoice_detail, the old id becomes invoice_id before p_key is renamed to id.
        PreparedStatement ps11 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice_detail ALTER COLUMN id RENAME TO invoice_id;");
        ps11.executeUpdate();
        PreparedStatement ps12 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice_detail ALTER COLUMN p_key RENAME TO id;");
        ps12.executeUpdate();
        PreparedStatement ps13 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_memorize_invoice_detail_log_insert " +
                        "AFTER INSERT ON tbl_memorize_invoice_detail " +
                        "REFERENCING NEW ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('insert', 'pending', current_timestamp, 'tbl_memorize_invoice_detail', newrow.id);");
        ps13.executeUpdate();
        // Update logging here also reads the old row under the alias newrow.
        PreparedStatement ps14 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_memorize_invoice_detail_log_update " +
                        "AFTER UPDATE ON tbl_memorize_invoice_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('update', 'pending', current_timestamp, 'tbl_memorize_invoice_detail', newrow.id);");
        ps14.executeUpdate();
        PreparedStatement ps15 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_memorize_invoice_detail_log_delete " +
                        "AFTER DELETE ON tbl_memorize_invoice_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('delete', 'pending', current_timestamp, 'tbl_memorize_invoice_detail', newrow.id);");
        ps15.executeUpdate();

        // vew_salesman_name selects from vew_salesman_invoice_return, so it is dropped first. Both
        // views are dropped before tbl_invoice_return is altered. Neither DROP VIEW has IF EXISTS,
        // so both views must be present.
        PreparedStatement ps16 = context.getConnection().prepareStatement(
                "DROP VIEW vew_salesman_name ");
        ps16.executeUpdate();
        PreparedStatement ps17 = context.getConnection().prepareStatement(
                "DROP VIEW vew_salesman_invoice_return ");
        ps17.executeUpdate();

        // For tbl_invoice_return, only p_key is renamed, to id; no invoice_id rename is done for
        // this table.
        PreparedStatement ps18 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_log_insert ");
        ps18.executeUpdate();
        PreparedStatement ps19 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_log_delete  ");
        ps19.executeUpdate();
        PreparedStatement ps20 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_log_update   ");
        ps20.executeUpdate();
        PreparedStatement ps21 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return ALTER COLUMN p_key RENAME TO id;");
        ps21.executeUpdate();
        // The recreated tbl_invoice_return triggers log its new id column, which holds the former
        // p_key values.
        PreparedStatement ps22 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_log_insert " +
                        "AFTER INSERT ON tbl_invoice_return " +
                        "REFERENCING NEW ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('insert', 'pending', current_timestamp, 'tbl_invoice_return', newrow.id);");
        ps22.executeUpdate();
        // Like the other update triggers, this one logs the id from before the update.
        PreparedStatement ps23 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_log_update " +
                        "AFTER UPDATE ON tbl_invoice_return " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('update', 'pending', current_timestamp, 'tbl_invoice_return', newrow.id);");
        ps23.executeUpdate();
        // A deletion from tbl_invoice_return is logged with the removed row's id.
        PreparedStatement ps24 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_log_delete " +
                        "AFTER DELETE ON tbl_invoice_return " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('delete', 'pending', current_timestamp, 'tbl_invoice_return', newrow.id);");
        ps24.executeUpdate();

        // Built before vew_salesman_name, which depends on it. Rows are kept when they have a
        // salesman name or a salesman id. sales_man is the stored name, or, when that is NULL, the
        // tbl_staff name matched on sales_man_id; for example, sales_man NULL with sales_man_id 4
        // gives the staff name for id 4. Rows with both NULL are left out.
        PreparedStatement ps242 = context.getConnection().prepareStatement(
                "CREATE VIEW IF NOT EXISTS vew_salesman_invoice_return AS " +
                        "SELECT " +
                        "    invoice_id, " +
                        "    date, " +
                        "    CASE\t\t" +
                        "WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)" +
                        "\t\tELSE sales_man " +
                        "    END AS sales_man, " +
                        "    items, " +
                        "    payable " +
                        "FROM tbl_invoice_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
        ps242.executeUpdate();

        // Merges salesman names from vew_salesman, vew_salesman_memorize_invoice and the return
        // view. UNION removes duplicates, so a name found in several sources appears once.
        PreparedStatement ps241 = context.getConnection().prepareStatement(
                "CREATE VIEW IF NOT EXISTS vew_salesman_name AS " +
                        "SELECT sales_man FROM vew_salesman " +
                        "UNION " +
                        "SELECT sales_man FROM vew_salesman_memorize_invoice " +
                        "UNION " +
                        "SELECT sales_man FROM vew_salesman_invoice_return");
        ps241.executeUpdate();

        // The last table, tbl_invoice_return_detail, gets only the p_key to id rename, with its
        // three triggers dropped first and recreated after.
        PreparedStatement ps25 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_detail_log_insert ");
        ps25.executeUpdate();
        PreparedStatement ps26 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_detail_log_delete  ");
        ps26.executeUpdate();
        PreparedStatement ps27 = context.getConnection().prepareStatement(
                "DROP TRIGGER tgr_tbl_invoice_return_detail_log_update   ");
        ps27.executeUpdate();
        PreparedStatement ps28 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return_detail ALTER COLUMN p_key RENAME TO id;");
        ps28.executeUpdate();
        // Insert logging for tbl_invoice_return_detail, keyed on the renamed id.
        PreparedStatement ps29 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_detail_log_insert " +
                        "AFTER INSERT ON tbl_invoice_return_detail " +
                        "REFERENCING NEW ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('insert', 'pending', current_timestamp, 'tbl_invoice_return_detail', newrow.id);");
        ps29.executeUpdate();
        // Reads the OLD row as newrow, like the other update triggers.
        PreparedStatement ps30 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_detail_log_update " +
                        "AFTER UPDATE ON tbl_invoice_return_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('update', 'pending', current_timestamp, 'tbl_invoice_return_detail', newrow.id);");
        ps30.executeUpdate();
        // The delete trigger logs the removed row's id with operation 'delete'.
        PreparedStatement ps31 = context.getConnection().prepareStatement(
                "CREATE TRIGGER tgr_tbl_invoice_return_detail_log_delete " +
                        "AFTER DELETE ON tbl_invoice_return_detail " +
                        "REFERENCING OLD ROW AS newrow " +
                        "FOR EACH ROW " +
                        "INSERT INTO " +
                        "PUBLIC.TBL_SYNC_LOG (operation, status, update_time, effected_table_name, effected_row_id) " +
                        "VALUES('delete', 'pending', current_timestamp, 'tbl_invoice_return_detail', newrow.id);");
        ps31.executeUpdate();

    }
}
