/*
 * Flyway migration 1.0.4. It adds a business reference column to tbl_order and an image column to
 * tbl_buiz_info in one batch.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4__Add_BuizId_Column_Order extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();
        // buiz_id is stored as text of up to 100 characters and declared NOT NULL, so inserts into
        // tbl_order must supply it.
        stmt.addBatch("ALTER TABLE tbl_order "
                + "ADD buiz_id VARCHAR(100) NOT NULL;"
        );
        // The image is a nullable LONGBLOB, and rows without an image hold NULL.
        stmt.addBatch("ALTER TABLE tbl_buiz_info "
                + "ADD buiz_image LONGBLOB DEFAULT NULL;"
        );
        stmt.executeBatch();
    }

}
