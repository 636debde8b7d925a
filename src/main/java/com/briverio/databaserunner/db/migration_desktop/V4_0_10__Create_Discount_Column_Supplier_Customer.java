/*
 * Adds a DOUBLE column named discount to both tbl_customer and tbl_supplier, sending the two ALTER
 * statements as a single batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_10__Create_Discount_Column_Supplier_Customer extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {

        stm = context.getConnection().createStatement();

        stm.addBatch("ALTER TABLE tbl_customer ADD discount DOUBLE;");
        stm.addBatch("ALTER TABLE tbl_supplier ADD discount DOUBLE;");

        // Both ALTERs run here in the order added; neither checks whether a discount column is
        // already there.
        stm.executeBatch();
    }
}
