package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Auto orders: each product gets a maximum stock quantity, each order an order type and each
 * order line the maximum and available quantity it was ordered against.
 */
public class V3_0_7__Create_Auto_Order_Option extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // All four columns start NULL on existing rows. A line's max_quantity and avail_qty are
        // its own copies, kept apart from the product's max_quantity.
        stmt.addBatch("ALTER TABLE tbl_product ADD max_quantity DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_order ADD order_type VARCHAR(50)");
        stmt.addBatch("ALTER TABLE tbl_order_detail ADD max_quantity DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_order_detail ADD avail_qty DOUBLE");
        stmt.executeBatch();
    }
}
