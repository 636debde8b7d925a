/*
 * Adds nullable integer col_order and default_order columns to tbl_user_setting in one batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_3__Add_Columns_in_TblUserSetting_And_Delete_Data extends BaseJavaMigration
{
    @Override
    public void migrate(Context context)
    {
        try
        {
            Statement stmt = context.getConnection().createStatement();

            stmt.addBatch("ALTER TABLE tbl_user_setting ADD col_order INT");
            stmt.addBatch("ALTER TABLE tbl_user_setting ADD default_order INT");

            stmt.executeBatch();
        } catch (SQLException e)
        {
            // migrate declares no checked exceptions, so a SQLException is wrapped in a
            // RuntimeException, which still fails the migration.
            throw new RuntimeException(e);
        }
    }
}
