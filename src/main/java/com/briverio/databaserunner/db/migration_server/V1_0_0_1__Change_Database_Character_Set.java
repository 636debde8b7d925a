package com.briverio.databaserunner.db.migration_server;

import com.briverio.databaserunner.db.server.ContractMaria;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_0_1__Change_Database_Character_Set extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // The database name is joined into the SQL unquoted, so getDbName() must return a bare
        // identifier that MariaDB accepts without backticks. Only the database default changes
        // here; tables that already exist keep their own character set.
        stmt.addBatch("ALTER DATABASE " + ContractMaria.getDbName() + " CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
        stmt.executeBatch();
    }
}
