/*
 * Drops tbl_buiz_info with all its rows as Flyway version 3.0.7; IF EXISTS lets it succeed when
 * the table is already gone.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7__Drop_Buiz_Info_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_buiz_info");
        ps.executeUpdate();
    }
}
