/*
 * Creates the purchase item return header table and its line table, then two indexes on the line
 * table, in one batch that runs in the order added.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Creates the purchase item return tables: tbl_purchase_item_return mirrors tbl_purchase and
 * tbl_purchase_item_return_detail holds its lines, linked through purchase_id. V8_0_6
 * makes their ids identity columns with the other tables.
 */
public class V4_0_1__Create_Purchase_Item_Return_Table extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // The header's order_no is an Int, the same type that V3_0_1 gives tbl_purchase.order_no.
        // IF NOT EXISTS leaves an existing table and its columns untouched.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return ("
                + "     id                                      INTEGER PRIMARY KEY,"
                + "     date                                    Date,"
                + "     order_no                                Int,"
                + "     supplier_id                             VarChar(1000),"
                + "     discount_in_amt                         Double,"
                + "     discount_in_per                         Double,"
                + "     payable                                 Double,"
                + "     paid                                    VarChar(1000),"
                + "     payment_method                          VarChar(1000),"
                + "     bank_name                               VarChar(1000),"
                + "     slip_no                                 VarChar(1000),"
                + "     description                             VarChar(1000),"
                + "     invoice_no                              VARCHAR(100),"
                + "     tax                                     DOUBLE"
                + " )");

        // purchase_id links a line to its header but is stored as VarChar, so joins compare text
        // with the header's INTEGER id. product_id and order_no are also text here, unlike the Int
        // order_no of the header.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return_detail ("
                + "     id                                      INTEGER PRIMARY KEY,"
                + "     order_no                                VarChar(1000),"
                + "     product_id                              VarChar(1000),"
                + "     purchase_id                             VarChar(1000),"
                + "     batch_no                                VarChar(1000),"
                + "     pur_price                               Double,"
                + "     rec_qty                                 Double,"
                + "     amount                                  Double,"
                + "     expiry_date                             Date"
                + " )");

        // purchase_id is indexed for fetching a return's lines and product_id for lookups by
        // product. Neither index uses IF NOT EXISTS, so an existing index of the same name makes
        // the batch fail.
        stmt.addBatch("CREATE INDEX tbl_purchase_item_return_detail_purchase_id_idx ON tbl_purchase_item_return_detail (purchase_id)");
        stmt.addBatch("CREATE INDEX tbl_purchase_item_return_detail_product_id_idx ON tbl_purchase_item_return_detail (product_id)");
        stmt.executeBatch();
    }
}
