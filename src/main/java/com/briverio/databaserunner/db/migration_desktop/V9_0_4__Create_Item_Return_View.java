/*
 * Creates, unless present, a view of item-wise returns that have a salesman name or id, exposing
 * id, date, sales_man, items and payable. When sales_man is NULL, the name is looked up in
 * tbl_staff by sales_man_id.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_4__Create_Item_Return_View extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stm = cntxt.getConnection().createStatement();
        stm.addBatch("CREATE VIEW IF NOT EXISTS vew_salesman_item_return AS "
                + "SELECT     id,     date,     CASE"
                + "\t\tWHEN sales_man IS NULL THEN (SELECT name FROM tbl_staff WHERE id = i.sales_man_id)"
                + "\t\tELSE sales_man     END AS sales_man,     items,     payable "
                + "FROM tbl_item_wise_return AS i WHERE sales_man IS NOT NULL OR sales_man_id IS NOT NULL");
        stm.executeBatch();
    }
}
