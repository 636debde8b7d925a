/*
 * A Flyway Java migration that adds a date_time column to tbl_order. Flyway compares versions
 * numerically, so 1.0.10 runs after 1.0.9, not after 1.0.1.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_10__Create_Date_Time_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // When an insert gives no value for this column, the database fills in the current
        // timestamp.
        stmt.addBatch("ALTER TABLE tbl_order "
                + "ADD date_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP;"
        );
        stmt.executeBatch();
    }

}
