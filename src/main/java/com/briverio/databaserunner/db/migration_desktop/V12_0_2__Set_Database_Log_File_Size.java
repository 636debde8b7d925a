/*
 * Flyway migration that issues HyperSQL's SET FILES LOG SIZE 5, which sets the log file size, in
 * megabytes, at which the database performs a checkpoint.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_2__Set_Database_Log_File_Size extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("SET FILES LOG SIZE 5");
        ps.executeUpdate();
    }
}
