/*
 * Removes col_name_urdu from tbl_user_setting; dropping the column also discards its stored data,
 * and the batch fails if the column no longer exists.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_6__Delete_Col_Name_Urdu_From_TblUserSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_user_setting DROP COLUMN col_name_urdu");

        stmt.executeBatch();
    }
}
