/*
 * Flyway migration 2.0.1. It creates a table for slider images, where each row ties one image to a
 * business through buiz_id. Several rows may share one buiz_id because no unique constraint is
 * declared.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_1__Create_Slider_Image_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // The image column is a nullable LONGBLOB, so a row can exist before its image is stored.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_slider_image ("
                + "     id                                      int NOT NULL AUTO_INCREMENT,"
                + "     buiz_id                                 VarChar(50),"
                + "     image                                   LONGBLOB DEFAULT NULL,"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        stmt.executeBatch();
    }

}
