package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the sale invoice setting that chooses which products the invoice screens list (for
 * example only products having Qty > 0).
 */
public class V10_0_9__Create_Qty_Status_Option_In_Setting extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Existing settings rows get NULL qty_status, as no default is given.
        stmt.addBatch("ALTER TABLE tbl_setting ADD qty_status VARCHAR(100)");
        stmt.executeBatch();
    }
}
