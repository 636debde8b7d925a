/*
 * Adds sale_type and sro_schedule_no as VARCHAR(100) columns on tbl_product and a DOUBLE mrp
 * column on tbl_price_list; the three ALTERs touch two tables but share one batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_6__Add_Sale_Type_SRO_Schedule_No_and_MRP_columns_in_tables extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_product ADD sale_type VARCHAR(100)");

        stmt.addBatch("ALTER TABLE tbl_product ADD sro_schedule_no VARCHAR(100)");

        stmt.addBatch("ALTER TABLE tbl_price_list ADD mrp DOUBLE");

        stmt.executeBatch();
    }
}
