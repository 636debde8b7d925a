/*
 * Creates the item-wise return header table and its line table, then three indexes on the line
 * table, all in one batch on the Flyway connection that runs in the order added.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Creates the sale item-wise return tables: tbl_item_wise_return mirrors tbl_invoice and
 * tbl_item_wise_return_detail holds its lines, linked through return_id. V8_0_6 makes their ids
 * identity columns with the other tables.
 */
public class V3_0_9__Create_Item_Wise_Return_Table extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // The inv_description column matches the VARCHAR(250) column that V3_0_6 added to
        // tbl_invoice. IF NOT EXISTS keeps an existing table unchanged, so the columns listed here
        // would not be added to a table that already exists.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return ("
                + "     id                                      INTEGER PRIMARY KEY,"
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
                + "     bank_id                                 VARCHAR(100),"
                + "     slip_no                                 VARCHAR(100),"
                + "     inv_time                                time,"
                + "     tax                                     DOUBLE,"
                + "     inv_description                         VARCHAR(250)"
                + " )");

        // Each line points at its header through return_id, an Int that matches the header's
        // INTEGER id. No foreign key is declared, so the database does not remove a header's lines
        // when the header is deleted. The discount column has the same DOUBLE type that V3_0_3
        // gave invoice lines.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return_detail ("
                + "     id                                      INTEGER PRIMARY KEY,"
                + "     return_id                               Int,"
                + "     product_id                              Int,"
                + "     batch_no                                VarChar(1000),"
                + "     qty                                     Double,"
                + "     price                                   DOUBLE,"
                + "     amt                                     DOUBLE,"
                + "     tax                                     Double,"
                + "     comment                                 VarChar(1000),"
                + "     pur_price                               DOUBLE,"
                + "     discount                                DOUBLE"
                + " )");

        // The indexes are created without IF NOT EXISTS, so an index of the same name left from an
        // earlier run makes the batch fail here.
        stmt.addBatch("CREATE INDEX tbl_item_wise_return_detail_return_id_idx ON tbl_item_wise_return_detail (return_id)");
        stmt.addBatch("CREATE INDEX tbl_item_wise_return_detail_batch_no_idx ON tbl_item_wise_return_detail (batch_no)");
        stmt.addBatch("CREATE INDEX tbl_item_wise_return_detail_product_id_idx ON tbl_item_wise_return_detail (product_id)");
        // The tables are created before their indexes, and the batch keeps that order, because
        // each index needs its table to exist.
        stmt.executeBatch();
    }
}
