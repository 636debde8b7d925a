package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Replaces the expiry days setting with an expiry status (ON or OFF) that turns the expiry check
 * of the invoices on or off.
 */
public class V2_0_9__Change_Expiry_Days_To_Expiry_Status_Column_Setting extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // The old expiry days are dropped without being carried over, so every row starts with
        // NULL expiry_status. Ten characters fit ON or OFF.
        stmt.addBatch("ALTER TABLE tbl_setting DROP COLUMN expiry_days");
        stmt.addBatch("ALTER TABLE tbl_setting ADD expiry_status VARCHAR(10)");
        stmt.executeBatch();
    }
}
