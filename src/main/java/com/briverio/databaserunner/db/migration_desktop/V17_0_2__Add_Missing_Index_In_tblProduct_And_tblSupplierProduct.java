/*
 * Adds single-column indexes on category, sub_category and uom in tbl_product and on supplier_id
 * and product_id in tbl_supplier_product. It then drops tbl_supplier_product_id_idx, all in one
 * batch run in order.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_2__Add_Missing_Index_In_tblProduct_And_tblSupplierProduct extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Each CREATE INDEX fails if an index with its name already exists, and that fails the
        // whole batch.
        stmt.addBatch("CREATE INDEX tbl_product_category_idx ON tbl_product (category)");
        stmt.addBatch("CREATE INDEX tbl_product_sub_category_idx ON tbl_product (sub_category)");
        stmt.addBatch("CREATE INDEX tbl_product_uom_idx ON tbl_product (uom)");
        stmt.addBatch("CREATE INDEX tbl_supplier_product_supplier_id_idx ON tbl_supplier_product (supplier_id)");
        stmt.addBatch("CREATE INDEX tbl_supplier_product_product_id_idx ON tbl_supplier_product (product_id)");
        stmt.addBatch("DROP INDEX tbl_supplier_product_id_idx");
        stmt.executeBatch();
    }
}
