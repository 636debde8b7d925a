package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway migration that drops sync and status tables along with tbl_order_item.
 */
public class V2_0_7_1__Drop_Extra_Table extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        // IF EXISTS lets the migration succeed on databases where some of these tables were never
        // created.
        PreparedStatement ps = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_first_online_to_offline_status");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_maria_delete_status");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_maria_save_status");
        ps2.executeUpdate();
        
        PreparedStatement ps3 = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_maria_update_status");
        ps3.executeUpdate();
        
        PreparedStatement ps4 = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_online_to_offline_status");
        ps4.executeUpdate();
        
        PreparedStatement ps5 = cntxt.getConnection().prepareStatement("DROP TABLE IF EXISTS tbl_order_item");
        ps5.executeUpdate();
    }
}
