/*
 * Flyway migration that adds a double credit_limit column to tbl_customer. No default is given, so
 * existing customers hold no limit until one is set.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_8__Create_Credit_Limit_Customer_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_customer ADD credit_limit double;");
        ps.executeUpdate();
    }
}
