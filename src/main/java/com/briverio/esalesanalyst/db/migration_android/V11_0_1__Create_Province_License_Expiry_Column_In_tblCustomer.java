/*
 * Adds three nullable VARCHAR(100) columns to tbl_customer in one batch: province, license and
 * expiry. expiry is a text column rather than a date type, so any value written to it is stored as
 * a string.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_1__Create_Province_License_Expiry_Column_In_tblCustomer extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch(
                "ALTER TABLE tbl_customer ADD province VARCHAR(100)"
        );

        stmt.addBatch(
                "ALTER TABLE tbl_customer ADD license VARCHAR(100)"
        );

        stmt.addBatch(
                "ALTER TABLE tbl_customer ADD expiry VARCHAR(100)"
        );

        stmt.executeBatch();
    }

}
