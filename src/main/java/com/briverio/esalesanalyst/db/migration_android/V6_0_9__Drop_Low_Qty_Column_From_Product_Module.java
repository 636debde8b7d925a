package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_9__Drop_Low_Qty_Column_From_Product_Module extends BaseJavaMigration {

    // Runs an empty batch; the migration only records the version.
    public void migrate(Context context) throws Exception {
        // No statement is queued, so executeBatch changes no table.
        Statement stmt1 = context.getConnection().createStatement();
        stmt1.executeBatch();
    }
}
