/*
 * A Flyway migration at version 1.0.1, the lowest version in this package, so it runs first. It
 * creates the user table through a JDBC batch.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_1__Create_Database_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // IF NOT EXISTS makes this statement do nothing when the table is already there. The
        // database generates id, and every other column is a nullable VarChar(1000), so no value
        // is required on insert.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_user ("
                + "     id                                      int NOT NULL AUTO_INCREMENT,"
                + "     user_name                               VarChar(1000),"
                + "     full_name                               VarChar(1000),"
                + "     email                                   VarChar(1000),"
                + "     phone_no                                VarChar(1000),"
                + "     address                                 VarChar(1000),"
                + "     cnic                                    VarChar(1000),"
                + "     password                                VarChar(1000),"
                + "       PRIMARY KEY (id)"
                + "                                       )");
        // Sends the queued statement to the database; nothing runs before this call.
        stmt.executeBatch();
    }

}
