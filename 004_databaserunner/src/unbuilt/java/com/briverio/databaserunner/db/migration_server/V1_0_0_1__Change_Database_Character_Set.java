package com.briverio.databaserunner.db.migration_server;

import com.briverio.databaserunner.db.server.ContractMaria;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Converts the whole schema named by ContractMaria.DB_NAME to utf8mb4, so tables created by later
 * migrations inherit it by default.
 */
public class V1_0_0_1__Change_Database_Character_Set extends BaseJavaMigration
{
    @Override
    public void migrate(Context context) throws Exception
    {
        Statement stmt = context.getConnection().createStatement();
        // The name is concatenated unquoted, so DB_NAME must be a plain identifier.
        stmt.addBatch("ALTER DATABASE "+ ContractMaria.DB_NAME+" CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
        stmt.executeBatch();
    }
}
