/*
 * Backfills tbl_order by setting order_type to 'Manual Order' on every row where it is null; rows
 * that already have a type keep it.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_9__Change_Default_Order_Type extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_order SET order_type='Manual Order' WHERE order_type IS NULL");
        stmt.executeBatch();
    }
}
