/*
 * Adds two text columns, sale_type and sro_schedule_no, to tbl_product and an mrp DOUBLE column to
 * tbl_price_list. The three ALTERs across the two tables go out as one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V19_0_8__Add_Sale_Type_SRO_Schedule_No_and_MRP_columns_in_tables extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        
        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_product ADD sale_type VARCHAR(100)");

        stmt.addBatch("ALTER TABLE tbl_product ADD sro_schedule_no VARCHAR(100)");

        // mrp is a floating-point DOUBLE, not a fixed decimal type.
        stmt.addBatch("ALTER TABLE tbl_price_list ADD mrp DOUBLE");

        stmt.executeBatch();
    }

}
