/*
 * Flyway migration that creates a purchase return header table, tbl_purchase_item_return, and its
 * line table, tbl_purchase_item_return_detail. Both CREATE TABLE IF NOT EXISTS statements are
 * queued on one statement and run by a single executeBatch. Because of IF NOT EXISTS, a table that
 * is already present keeps its existing columns.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_5__Create_Purchase_Item_Return_Table extends BaseJavaMigration {

    /**
     * Holds the statement that migrate creates. It is null until migrate runs.
     */
    Statement stmt = null;

    /**
     * Neither table declares a primary key, unlike the item-wise return tables. id is only NOT
     * NULL, so the schema accepts duplicate ids.
     */
    @Override
    public void migrate(Context context) throws Exception {

        // In the header, paid and payment_method are text while payable is Double. In the detail
        // table, order_no, product_id and purchase_id are VarChar, so these ids are stored as
        // text.
        stmt = context.getConnection().createStatement();
        //start table create purchase_item_return

        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return ("
                + "     id                                      INTEGER NOT NULL,"
                + "     date                                    Date,"
                + "     order_no                                Int,"
                + "     supplier_id                             VarChar(1000),"
                + "     discount_in_amt                         Double,"
                + "     discount_in_per                         Double,"
                + "     payable                                 Double,"
                + "     paid                                    VarChar(1000) ,"
                + "     payment_method                          VarChar(1000) ,"
                + "     bank_name                               VarChar(1000),"
                + "     slip_no                                 VarChar(1000),"
                + "     description                             VarChar(1000),"
                + "       invoice_no                              VARCHAR(100),"
                + "       tax                                     DOUBLE )");
        //end table create purchase_item_return
        //start table create purchase_item_return_detail
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return_detail ("
                + "     id                                      INTEGER NOT NULL,"
                + "     order_no                                VarChar(1000),"
                + "     product_id                              VarChar(1000),"
                + "     purchase_id                             VarChar(1000),"
                + "     batch_no                                VarChar(1000),"
                + "     pur_price                               Double,"
                + "     rec_qty                                 Double,"
                + "     amount                                  Double,"
                + "     expiry_date                             Date )");
        //end table create purchase_item_return_detail

        stmt.executeBatch();
    }

}
