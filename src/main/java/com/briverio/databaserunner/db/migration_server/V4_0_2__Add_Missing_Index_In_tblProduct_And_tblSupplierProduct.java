/*
 * Adds five secondary indexes, three on tbl_product and two on tbl_supplier_product, as one Flyway
 * versioned migration that queues every CREATE INDEX on a single JDBC statement and sends them
 * together.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_2__Add_Missing_Index_In_tblProduct_And_tblSupplierProduct extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("CREATE INDEX tbl_product_category_idx ON tbl_product (category)");

        stmt.addBatch("CREATE INDEX tbl_product_sub_category_idx ON tbl_product (sub_category)");

        stmt.addBatch("CREATE INDEX tbl_product_uom_idx ON tbl_product (uom)");

        stmt.addBatch("CREATE INDEX tbl_supplier_product_supplier_id_idx ON tbl_supplier_product (supplier_id)");

        stmt.addBatch("CREATE INDEX tbl_supplier_product_product_id_idx ON tbl_supplier_product (product_id)");

        // Runs the queued statements in the order added; if one fails, a BatchUpdateException
        // propagates and Flyway records this migration as failed.
        stmt.executeBatch();
    }
}
