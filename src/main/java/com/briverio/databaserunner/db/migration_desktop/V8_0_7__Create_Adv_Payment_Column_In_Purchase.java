package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds the advance payment of the order a purchase was received against.
 */
public class V8_0_7__Create_Adv_Payment_Column_In_Purchase extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_purchase ADD adv_payment DOUBLE");
        // Existing purchases get a null adv_payment, since the column is added with no default.
        stmt.executeBatch();
    }
}
