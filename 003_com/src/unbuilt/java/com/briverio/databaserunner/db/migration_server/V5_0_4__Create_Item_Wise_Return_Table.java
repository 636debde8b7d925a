/*
 * Flyway migration that creates an item-wise return header table, tbl_item_wise_return, and its
 * line table, tbl_item_wise_return_detail. Both CREATE TABLE IF NOT EXISTS statements are queued
 * on one statement and run together by executeBatch. IF NOT EXISTS makes the migration pass over a
 * table that is already present and keep that table's current columns. The header's
 * inv_description is VARCHAR(250), the same type that V4_0_9 gives to the invoice tables.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_4__Create_Item_Wise_Return_Table extends BaseJavaMigration {

    /**
     * Holds the statement that migrate creates. It stays null until migrate runs.
     */
    Statement stmt = null;

    /**
     * In the header table, id is a NOT NULL primary key with no auto-increment clause, so every
     * insert must supply its own unique id. Amounts such as paid, balance, total and payable are
     * DOUBLE, and the date and inv_time are kept in separate Date and time columns.
     */
    @Override
    public void migrate(Context context) throws Exception {

        // The detail table points to a header through return_id and to a product through
        // product_id, both Int. No foreign key is declared, so the database accepts ids that match
        // no row. executeBatch runs the two CREATE statements in the order they were queued.
        stmt = context.getConnection().createStatement();
        //start table create item_wise_return

        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return ("
                + "     id                                      INTEGER NOT NULL,"
                + "     date                                    Date,"
                + "     customer                                VarChar(1000),"
                + "     sales_man                               VarChar(1000),"
                + "     sales_man_id                            VarChar(1000),"
                + "     invoice_type                            VarChar(1000),"
                + "     invoice_on                              VarChar(1000),"
                + "     paid                                    DOUBLE,"
                + "     balance                                 DOUBLE,"
                + "     total                                   DOUBLE,"
                + "     items                                   VarChar(1000),"
                + "     charges                                 DOUBLE,"
                + "     discount                                DOUBLE,"
                + "     discount_in_per                         DOUBLE,"
                + "     payable                                 DOUBLE,"
                + "     inv_note                                VarChar(1000),"
                + "     inv_note_status                         VarChar(1000),"
                + "     inv_receipt_note                        VarChar(1000),"
                + "       bank_id                                 VARCHAR(100),"
                + "       slip_no                                 VARCHAR(100),"
                + "       inv_time                                time,"
                + "       tax                                     DOUBLE,"
                + "       inv_description                         VARCHAR(250),"
                + "       PRIMARY KEY (id) )");
        //end table create item_wise_return
        
        //start table create item_wise_return_detail
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return_detail ("
                + "     id                                      INTEGER NOT NULL,"
                + "     return_id                               Int,"
                + "     product_id                              Int,"
                + "     batch_no                                VarChar(1000),"
                + "     qty                                     Double,"
                + "     price                                   DOUBLE,"
                + "     amt                                     DOUBLE,"
                + "     tax                                     Double,"
                + "     comment                                 VarChar(1000),"
                + "       pur_price                               DOUBLE,"
                + "       PRIMARY KEY (id) )");
        //end table create item_wise_return_detail
        
        stmt.executeBatch();
    }

}
