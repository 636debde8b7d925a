/*
 * Flyway migration 1.0.9. It creates a settings table whose rows carry retail, wholesale and stock
 * status values as text, tied to a business through buiz_id.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_9__Create_Setting_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_setting ("
                + "     id                                      int NOT NULL AUTO_INCREMENT,"
                + "     retail_status                           VarChar(1000),"
                + "     wholesale_status                        VarChar(1000),"
                + "     stock_status                            VarChar(1000),"
                + "     buiz_id                                 VarChar(1000),"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        stmt.executeBatch();
    }

}
