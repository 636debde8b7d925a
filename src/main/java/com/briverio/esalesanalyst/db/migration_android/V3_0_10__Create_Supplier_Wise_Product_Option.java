/*
 * Creates tbl_supplier_product, where each row pairs one supplier_id with one product_id, plus an
 * index on its id, in one batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Creates tbl_supplier_product, which assigns products to suppliers.
 */
public class V3_0_10__Create_Supplier_Wise_Product_Option extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // IF NOT EXISTS leaves an existing table as it is. Both ids are stored as text.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier_product ("
                + "     id                                      INTEGER PRIMARY KEY,"
                + "     supplier_id                             VarChar(1000),"
                + "     product_id                              VarChar(1000)"
                + " )");
        // Unlike the table, the index is created unconditionally, so an existing index with this
        // name makes the batch fail.
        stmt.addBatch("CREATE INDEX tbl_supplier_product_id_idx ON tbl_supplier_product (id)");
        stmt.executeBatch();
    }
}
