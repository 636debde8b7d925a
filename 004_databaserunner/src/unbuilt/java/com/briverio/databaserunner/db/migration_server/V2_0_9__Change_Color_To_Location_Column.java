/*
 * Renames tbl_product's colour column to location as VARCHAR(1000), between dropping and
 * recreating the three tbl_product logging triggers. Each recreated trigger adds a tbl_sync_log
 * row with the current timestamp, the table name, the affected row id and the operation, so
 * product inserts, updates and deletes stay recorded.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_9__Change_Color_To_Location_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // DROP TRIGGER has no IF EXISTS, so a missing trigger aborts the migration before the
        // column is renamed.
        PreparedStatement dropProductTriggerStatementInsert = context.getConnection().prepareStatement("DROP TRIGGER tgr_product_log_insert;");
        dropProductTriggerStatementInsert.executeUpdate();

        PreparedStatement dropProductTriggerStatementUpdate = context.getConnection().prepareStatement("DROP TRIGGER tgr_product_log_update;");
        dropProductTriggerStatementUpdate.executeUpdate();

        PreparedStatement dropProductTriggerStatementDelete = context.getConnection().prepareStatement("DROP TRIGGER tgr_product_log_delete;");
        dropProductTriggerStatementDelete.executeUpdate();

        // CHANGE renames and redefines the column in one step; attributes not restated here are
        // not carried over.
        PreparedStatement alterInvoiceColumn = context.getConnection().prepareStatement("ALTER TABLE tbl_product CHANGE colour location VARCHAR(1000);");
        alterInvoiceColumn.executeUpdate();

        // The insert trigger logs NEW.id; the update and delete triggers below log OLD.id, the
        // only row image a delete has.
        PreparedStatement addTriggerStatementInsert = context.getConnection().prepareStatement("CREATE TRIGGER tgr_product_log_insert AFTER INSERT ON tbl_product FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_product', NEW.id, 'insert');");
        addTriggerStatementInsert.executeUpdate();

        PreparedStatement addTriggerStatementUpdate = context.getConnection().prepareStatement("CREATE TRIGGER tgr_product_log_update AFTER UPDATE ON tbl_product FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_product', OLD.id, 'update');");
        addTriggerStatementUpdate.executeUpdate();

        PreparedStatement addTriggerStatementDelete = context.getConnection().prepareStatement("CREATE TRIGGER tgr_product_log_delete AFTER DELETE ON tbl_product FOR EACH ROW INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation) VALUES(CURRENT_TIMESTAMP, 'tbl_product', OLD.id, 'delete');");
        addTriggerStatementDelete.executeUpdate();
    }
}
