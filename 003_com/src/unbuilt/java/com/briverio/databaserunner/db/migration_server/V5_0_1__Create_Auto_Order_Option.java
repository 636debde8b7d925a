/*
 * Flyway migration that reshapes the product and order tables. It drops weight from tbl_product
 * and adds max_quantity there, adds order_type to tbl_order, and adds max_quantity and avail_qty
 * to tbl_order_detail.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_1__Create_Auto_Order_Option extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        
        // Dropping weight discards its stored values, and nothing here copies them elsewhere
        // first.
        PreparedStatement ps = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_product DROP COLUMN weight");
        ps.executeUpdate();
        
        PreparedStatement ps1 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_product ADD COLUMN max_quantity double");
        // Each statement runs immediately, so an exception ends migrate before the remaining
        // ALTERs run.
        ps1.executeUpdate();
        
        PreparedStatement ps2 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_order ADD COLUMN order_type varchar (50)");
        ps2.executeUpdate();
        
        PreparedStatement ps3 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_order_detail ADD COLUMN max_quantity double");
        ps3.executeUpdate();
        
        PreparedStatement ps4 = context.getConnection()
                .prepareStatement("ALTER TABLE tbl_order_detail ADD COLUMN avail_qty double");
        ps4.executeUpdate();
    }
}
