/*
 * Creates an index named idx_product_id on tbl_stock.product_id, sent as a one-statement batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_3__Stock_Create_Product_Id_Index extends BaseJavaMigration {

    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // V3_0_5 indexes other tbl_stock columns but does not index product_id again.
        stmt.addBatch("CREATE INDEX idx_product_id ON tbl_stock (product_id)");
        stmt.executeBatch();
    }
}
