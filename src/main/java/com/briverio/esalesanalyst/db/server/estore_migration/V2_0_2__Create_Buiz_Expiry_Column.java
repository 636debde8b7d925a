/*
 * Flyway migration 2.0.2. It adds an expiry_date column of type DATE to tbl_buiz_info with one
 * batched ALTER.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_2__Create_Buiz_Expiry_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // NULL DEFAULT NULL leaves existing businesses with no expiry date until one is set.
        stmt.addBatch("ALTER TABLE `tbl_buiz_info` "
                + "ADD `expiry_date` DATE NULL DEFAULT NULL"
        );
        stmt.executeBatch();
    }

}
