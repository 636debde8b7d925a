/*
 * Flyway migration that adds a description varchar(100) column to tbl_expire_project. It sends the
 * single ALTER through a batch on the statement held in stmt, which migrate sets anew on each
 * call.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_2__Create_Description_Column_In_New_Buiz extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_expire_project ADD COLUMN description varchar (100)");

        stmt.executeBatch();

    }

}
