/*
 * Changes HSQLDB settings in one batch: it sets the SQL DOUBLE NAN property to TRUE and writes log
 * changes to disk with no delay. It also switches tbl_migrations and tbl_sync_log to CACHED
 * tables, which are kept on disk rather than wholly in memory.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V17_0_4__Fix_NaN_Write_Delay_And_Cached_Tables extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("SET DATABASE SQL DOUBLE NAN TRUE");
        stmt.addBatch("SET FILES WRITE DELAY 0");
        stmt.addBatch("SET TABLE tbl_migrations TYPE CACHED");
        stmt.addBatch("SET TABLE tbl_sync_log TYPE CACHED");
        stmt.executeBatch();
    }
}
