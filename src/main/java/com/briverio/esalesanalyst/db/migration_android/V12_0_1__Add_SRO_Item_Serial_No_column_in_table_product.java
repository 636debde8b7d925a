/*
 * Adds a nullable VARCHAR(100) sro_item_serial_no column to tbl_product. It is a single statement,
 * so it runs directly through executeUpdate rather than a batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_1__Add_SRO_Item_Serial_No_column_in_table_product extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.executeUpdate("ALTER TABLE tbl_product ADD sro_item_serial_no VARCHAR(100)");
    }

}
