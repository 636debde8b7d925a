/*
 * Creates the view vew_salesman_item_return over tbl_item_wise_return, exposing id, date, a
 * resolved salesman name, items and payable.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_9__Create_Item_Return_View extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        // Rows with neither sales_man nor sales_man_id are left out. When sales_man is null, the
        // name is looked up in tbl_staff by sales_man_id; for example, a row with sales_man null
        // and sales_man_id 5 shows staff 5's name.
        Statement stmt = context.getConnection().createStatement();
        
        // Item Return
        stmt.addBatch("CREATE VIEW vew_salesman_item_return AS "
                + "SELECT "
                + "    id, "
                + "    date, "
                + "    CASE"
                + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
                + "\t\tELSE sales_man "
                + "    END AS sales_man, "
                + "    items, "
                + "    payable "
                + "FROM tbl_item_wise_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");

        stmt.executeBatch();
    }
}
