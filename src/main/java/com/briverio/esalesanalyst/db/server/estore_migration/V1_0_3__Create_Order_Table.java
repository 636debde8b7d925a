/*
 * Flyway migration 1.0.3. It creates the order header table and the order line table in one batch.
 * The two statements are queued in order and sent together by executeBatch.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_3__Create_Order_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // Unlike the user and business tables, id here has no AUTO_INCREMENT, so every insert must
        // supply a unique id itself. Money values are stored as DOUBLE.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order ("
                + "     id                                      int,"
                + "     order_by                                VarChar(1000),"
                + "     order_type                              VarChar(1000),"
                + "     sub_total                               DOUBLE,"
                + "     delivery_charges                        DOUBLE,"
                + "     total_amt                               DOUBLE,"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        // order_id holds the id of a tbl_order row and product_id refers to a product, but no
        // foreign key is declared. Keeping lines matched to their orders is left to the code that
        // writes them.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order_detail ("
                + "     id                                      int,"
                + "     order_id                                int,"
                + "     product_id                              int,"
                + "     qty                                     DOUBLE,"
                + "     price                                   DOUBLE,"
                + "     total_price                             DOUBLE,"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        // Runs both CREATE statements, the order table first and then the detail table.
        stmt.executeBatch();
    }

}
