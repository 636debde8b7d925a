/*
 * Renames key columns in four invoice tables and rebuilds the objects that depend on them. In
 * tbl_invoice_detail and tbl_memorize_invoice_detail, id becomes invoice_id and p_key becomes id;
 * in tbl_invoice_return and tbl_invoice_return_detail, p_key becomes id. Each table's three
 * sync-log triggers are dropped before its rename and recreated after, and the two salesman views
 * are dropped and then recreated at the end. The statements run one by one on the Flyway
 * connection, so the order below is what keeps each step valid.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_4__Change_Column_Name extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // Triggers on tbl_invoice_detail go first; none of the DROPs use IF EXISTS, so an absent
        // trigger fails the migration at that point.
        PreparedStatement dropTriggerInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_detail_log_insert ;");
        dropTriggerInsert.executeUpdate();

        PreparedStatement dropTriggerDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_detail_log_delete  ");
        dropTriggerDelete.executeUpdate();

        PreparedStatement dropTriggerUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_detail_log_update   ");
        dropTriggerUpdate.executeUpdate();

        // id must become invoice_id before p_key can take the name id; swapping these two ALTERs
        // would try to create a second column named id and fail.
        PreparedStatement renameColumnId = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail CHANGE id invoice_id Int;");
        renameColumnId.executeUpdate();

        // Both columns are redeclared as plain Int; CHANGE keeps no attribute that is not
        // restated, such as AUTO_INCREMENT, while index membership such as a primary key stays.
        PreparedStatement alterStatement = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_detail CHANGE p_key id Int;");
        alterStatement.executeUpdate();

        // After the renames, NEW.id and OLD.id in these triggers read the former p_key column, not
        // the invoice reference that now sits in invoice_id.
        PreparedStatement insertTriggerInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_detail_log_insert AFTER INSERT ON tbl_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_detail', NEW.id, 'insert');");
        insertTriggerInsert.executeUpdate();

        PreparedStatement insertTriggerDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_detail_log_delete AFTER DELETE ON tbl_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_detail', OLD.id, 'delete');");
        insertTriggerDelete.executeUpdate();

        PreparedStatement insertTriggerUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_detail_log_update AFTER UPDATE ON tbl_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_detail', OLD.id, 'update');");
        insertTriggerUpdate.executeUpdate();

        // The same drop, rename and recreate sequence is repeated for tbl_memorize_invoice_detail.
        PreparedStatement dropMITriggerInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_memorize_invoice_detail_log_insert ");
        dropMITriggerInsert.executeUpdate();

        PreparedStatement dropMITriggerDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_memorize_invoice_detail_log_delete  ");
        dropMITriggerDelete.executeUpdate();

        PreparedStatement dropMITriggerUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_memorize_invoice_detail_log_update  ");
        dropMITriggerUpdate.executeUpdate();

        // The same ordering rule applies: id is moved to invoice_id before p_key is renamed to id.
        PreparedStatement renameMIColumnId = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail CHANGE id invoice_id Int;");
        renameMIColumnId.executeUpdate();

        PreparedStatement alterMIStatement = context.getConnection().prepareStatement("ALTER TABLE tbl_memorize_invoice_detail CHANGE p_key id Int;");
        alterMIStatement.executeUpdate();

        // Example: inserting a memorize detail row whose new id, the former p_key, is 15 logs
        // 'tbl_memorize_invoice_detail', 15 and 'insert' with the current timestamp.
        PreparedStatement insertMITriggerInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_memorize_invoice_detail_log_insert AFTER INSERT ON tbl_memorize_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_memorize_invoice_detail', NEW.id, 'insert');");
        insertMITriggerInsert.executeUpdate();

        PreparedStatement insertMITriggerDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_memorize_invoice_detail_log_delete AFTER DELETE ON tbl_memorize_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_memorize_invoice_detail', OLD.id, 'delete');");
        insertMITriggerDelete.executeUpdate();

        // The update trigger logs OLD.id, so a change to the id value itself is recorded under the
        // old value.
        PreparedStatement insertMITriggerUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_memorize_invoice_detail_log_update AFTER UPDATE ON tbl_memorize_invoice_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_memorize_invoice_detail', OLD.id, 'update');");
        insertMITriggerUpdate.executeUpdate();

        //vew_salesman_name and vew_salesman_invoice_return
        PreparedStatement dropVewSalesInvoiceRetStatement = context.getConnection().prepareStatement("DROP VIEW vew_salesman_name ");
        // This executes the drop of vew_salesman_name, which unions vew_salesman_invoice_return,
        // so it is removed before the view it reads from.
        dropVewSalesInvoiceRetStatement.executeUpdate();

        PreparedStatement dropVewSalesManStatement = context.getConnection().prepareStatement("DROP VIEW vew_salesman_invoice_return ");
        // vew_salesman_invoice_return reads tbl_invoice_return, whose key column is renamed next;
        // it is recreated at the end.
        dropVewSalesManStatement.executeUpdate();

        //tbl_invoice_return
        PreparedStatement dropInvoiceReturnTriggerInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_log_insert ");
        dropInvoiceReturnTriggerInsert.executeUpdate();

        PreparedStatement dropInvoiceReturnTriggerDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_log_delete  ");
        dropInvoiceReturnTriggerDelete.executeUpdate();

        PreparedStatement dropInvoiceReturnTriggerUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_log_update   ");
        dropInvoiceReturnTriggerUpdate.executeUpdate();

        // Only p_key is renamed here; the ALTER fails if tbl_invoice_return already has a column
        // named id.
        PreparedStatement alterColumnInvoiceReturn = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return CHANGE p_key id Int;");
        alterColumnInvoiceReturn.executeUpdate();

        // These triggers are recreated after the rename, so NEW.id and OLD.id read the column that
        // was p_key.
        PreparedStatement insertReturnTriggerInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_log_insert AFTER INSERT ON tbl_invoice_return FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return', NEW.id, 'insert');");
        insertReturnTriggerInsert.executeUpdate();

        PreparedStatement insertReturnTriggerDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_log_delete AFTER DELETE ON tbl_invoice_return FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return', OLD.id, 'delete');");
        insertReturnTriggerDelete.executeUpdate();

        PreparedStatement insertReturnTriggerUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_log_update AFTER UPDATE ON tbl_invoice_return FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return', OLD.id, 'update');");
        insertReturnTriggerUpdate.executeUpdate();

        //tbl_invoice_return_detail
        PreparedStatement dropTriggerInvoiceReturnInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_detail_log_insert ");
        // The same sequence follows for tbl_invoice_return_detail: three drops, one rename of
        // p_key to id, then three recreated triggers.
        dropTriggerInvoiceReturnInsert.executeUpdate();

        PreparedStatement dropTriggerInvoiceReturnDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_detail_log_delete ");
        dropTriggerInvoiceReturnDelete.executeUpdate();

        PreparedStatement dropTriggerInvoiceReturnUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_invoice_return_detail_log_update   ");
        dropTriggerInvoiceReturnUpdate.executeUpdate();

        // Like the other renames, this redeclares the column as plain Int.
        PreparedStatement alterTableInvoiceReturnDetail = context.getConnection().prepareStatement("ALTER TABLE tbl_invoice_return_detail CHANGE p_key id Int;");
        alterTableInvoiceReturnDetail.executeUpdate();

        PreparedStatement insertTriggerInvoiceReturnInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_detail_log_insert AFTER INSERT ON tbl_invoice_return_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return_detail', NEW.id, 'insert');");
        insertTriggerInvoiceReturnInsert.executeUpdate();

        PreparedStatement insertTriggerInvoiceReturnDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_detail_log_delete AFTER DELETE ON tbl_invoice_return_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return_detail', OLD.id, 'delete');");
        insertTriggerInvoiceReturnDelete.executeUpdate();

        PreparedStatement insertTriggerInvoiceReturnUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_invoice_return_detail_log_update AFTER UPDATE ON tbl_invoice_return_detail FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_invoice_return_detail', OLD.id, 'update');");
        insertTriggerInvoiceReturnUpdate.executeUpdate();

        //vew_salesman_invoice_return
        PreparedStatement alterInvoiceReturnView = context.getConnection().prepareStatement("CREATE VIEW vew_salesman_invoice_return AS SELECT invoice_id, date, CASE WHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id) ELSE sales_man END AS sales_man, items, payable FROM tbl_invoice_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
        // The view keeps only returns that have a salesman name or id, and when sales_man is NULL
        // it looks the name up in tbl_staff by sales_man_id. Example: a row with sales_man NULL
        // and sales_man_id 7 shows the tbl_staff name for id 7, a row with no staff id 7 shows
        // NULL, and a row with both NULL is left out.
        alterInvoiceReturnView.executeUpdate();

        //vew_salesman_name
        PreparedStatement alterInvoiceReturnViewName = context.getConnection().prepareStatement("CREATE VIEW vew_salesman_name AS SELECT sales_man FROM vew_salesman UNION SELECT sales_man FROM vew_salesman_memorize_invoice UNION SELECT sales_man FROM vew_salesman_invoice_return");
        // This view is created last because it selects from vew_salesman_invoice_return, which
        // must exist when the view is created, as must vew_salesman and
        // vew_salesman_memorize_invoice. UNION removes duplicate names across the three sources,
        // so a salesman found in both invoices and returns is listed once.
        alterInvoiceReturnViewName.executeUpdate();
    }
}
