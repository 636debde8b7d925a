package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Existing products get NULL for the new column.
 */
public class V7_0_3__Add_SRO_Item_Serial_No_column_in_table_product extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.executeUpdate("ALTER TABLE tbl_product ADD sro_item_serial_no VARCHAR(100)");

    }
}
