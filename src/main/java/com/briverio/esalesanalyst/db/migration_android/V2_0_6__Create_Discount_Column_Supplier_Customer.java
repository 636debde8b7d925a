/*
 * Adds a DOUBLE discount column to tbl_customer and to tbl_supplier in one batch that runs in the
 * order added. No default is given, so existing customers and suppliers hold NULL until a value is
 * written.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds a default discount to each customer and supplier.
 */
public class V2_0_6__Create_Discount_Column_Supplier_Customer extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_customer ADD discount DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_supplier ADD discount DOUBLE");
        stmt.executeBatch();
    }
}
