/*
 * Adds a nullable VARCHAR(100) province column to tbl_expire_project, sent as a one-statement
 * batch on the connection Flyway supplies to this migration.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_2__Create_province_Column_In_tbl_expire_project extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch(
                "ALTER TABLE tbl_expire_project ADD province VARCHAR(100)"
        );

        stmt.executeBatch();
    }

}
