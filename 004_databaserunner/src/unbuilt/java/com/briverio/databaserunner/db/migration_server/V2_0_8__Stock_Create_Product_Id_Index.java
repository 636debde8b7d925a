/*
 * Flyway migration 2.0.8 creates the index idx_product_id on tbl_stock.product_id, so lookups of
 * stock rows by product can use it.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_8__Stock_Create_Product_Id_Index extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {

        Statement statement = context.getConnection().createStatement();
        // A batch of one statement; CREATE INDEX fails if that index name is already used on the
        // table.
        statement.addBatch("CREATE INDEX idx_product_id ON tbl_stock (product_id)");
        statement.executeBatch();
    }
}
