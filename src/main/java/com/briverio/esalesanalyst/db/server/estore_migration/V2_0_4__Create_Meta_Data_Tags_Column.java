/*
 * Flyway migration 2.0.4. It adds a meta description column and a meta keywords column to
 * tbl_buiz_info. Both are NOT NULL with fixed default text, and both ALTERs are queued and then
 * sent together.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_4__Create_Meta_Data_Tags_Column extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // NOT NULL combined with a DEFAULT fills every existing business row with this text, so
        // the ALTER succeeds without updating rows one by one. The default must fit within
        // VARCHAR(1000).
        stmt.addBatch("ALTER TABLE `tbl_buiz_info` "
                + "ADD `meta_description` VARCHAR(1000) NOT NULL "
                + "DEFAULT 'Shopvale is biggest online marketplace. "
                + "Now buy everything online, your favorite physical business is online at Shopvale e.g. "
                + "Marts, Medical & Pharmacies, General & Cosmetic shops, Fruits & Vegetable shops, "
                + "Mobile & Computer shops and Building material suppliers etc.';"
        );
        // Same pattern as the description column: NOT NULL keywords text, with existing rows
        // receiving the comma-separated default list.
        stmt.addBatch("ALTER TABLE `tbl_buiz_info` "
                + "ADD `meta_keywords` VARCHAR(1000) NOT NULL "
                + "DEFAULT 'shopvale.example, shopvale, online shopping, buy online, online marts, "
                + "online medical and pharmacies, online general and cosmetic shops, online fruits and vegetable shops, "
                + "online mobile and computer shops, online building material suppliers';"
        );
        // Runs the two queued ALTER statements in the order they were added.
        stmt.executeBatch();
    }

}
