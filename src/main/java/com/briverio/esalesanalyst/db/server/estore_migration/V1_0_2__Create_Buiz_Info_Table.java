/*
 * Flyway migration 1.0.2. It creates the business-information table, which later migrations extend
 * with image, serial code, expiry and metadata columns.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_2__Create_Buiz_Info_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // id is generated by AUTO_INCREMENT. The name, category, address and phone columns are
        // nullable text. IF NOT EXISTS lets the statement pass over an existing table.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_buiz_info ("
                + "     id                                      int NOT NULL AUTO_INCREMENT,"
                + "     buiz_name                               VarChar(1000),"
                + "     category                                VarChar(1000),"
                + "     address                                 VarChar(1000),"
                + "     phone_no                                VarChar(1000),"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        stmt.executeBatch();
    }

}
