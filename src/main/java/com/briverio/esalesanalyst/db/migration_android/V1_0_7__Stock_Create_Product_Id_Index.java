/*
 * Adds the non-unique index idx_product_id on product_id of PUBLIC.TBL_STOCK, sent as a
 * one-statement batch; the name must not already exist, as there is no IF NOT EXISTS.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_7__Stock_Create_Product_Id_Index extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("CREATE INDEX idx_product_id ON PUBLIC.TBL_STOCK (product_id)");
        stmt.executeBatch();
    }
    
}
