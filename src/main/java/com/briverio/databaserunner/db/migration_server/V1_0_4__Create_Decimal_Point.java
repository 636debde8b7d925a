/*
 * Adds a nullable integer decimal_point column to tbl_setting; existing rows read NULL until a
 * value is stored.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4__Create_Decimal_Point extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD decimal_point INT");
        
        stmt.executeBatch();

    }

}
