/*
 * Flyway migration 2.0.3. It adds a text column order_to of up to 50 characters to tbl_order with
 * one batched ALTER.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_3__Create_Order_To_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // Neither NOT NULL nor a default is given, so existing orders get NULL here.
        stmt.addBatch("ALTER TABLE `tbl_order` "
                + "ADD `order_to` VarChar(50)"
        );
        stmt.executeBatch();
    }

}
