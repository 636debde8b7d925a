package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * The columns and table that the online store screens, View Business Info and the Database
 * Runner use and that no earlier store migration creates: the business's subscription fields,
 * the "show business" store setting and the product images.
 */
public class V2_0_5__Create_Store_Setting_And_Product_Image extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // All three columns are nullable with a NULL default, so existing businesses get NULL.
        stmt.addBatch("ALTER TABLE `tbl_buiz_info` "
                + "ADD `description` VARCHAR(1000) NULL DEFAULT NULL, "
                + "ADD `starting_date` DATE NULL DEFAULT NULL, "
                + "ADD `expiry_status` VARCHAR(50) NULL DEFAULT NULL"
        );
        stmt.addBatch("ALTER TABLE `tbl_setting` "
                + "ADD `show_business` VARCHAR(1000) NULL DEFAULT NULL"
        );
        // IF NOT EXISTS leaves an existing tbl_buiz_product untouched. A LONGBLOB image holds up
        // to 4 GB.
        stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_buiz_product ("
                + "     id                                      int NOT NULL AUTO_INCREMENT,"
                + "     product_id                              int,"
                + "     buiz_id                                 VarChar(50),"
                + "     image                                   LONGBLOB DEFAULT NULL,"
                + "     PRIMARY KEY (id)"
                + "                                       )");
        stmt.executeBatch();
    }

}
