/*
 * Adds six nullable columns to tbl_setting: the text columns sms_api_id, sms_token_key and
 * sms_provider, and the boolean columns sms_invoice_default, sms_payable_default and
 * sms_receivable_default. Each ALTER is prepared and run on its own, in order, through the one
 * reused ps variable, so a failing ALTER stops the ones after it.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_4__Create_SMS_Module extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_api_id VARCHAR(200);");
        ps.executeUpdate();
        
        ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_token_key VARCHAR(200);");
        ps.executeUpdate();
        
        ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_provider VARCHAR(50);");
        ps.executeUpdate();
        
        // None of the three boolean columns declares a default, so existing rows hold NULL in them
        // rather than false until a value is written.
        ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_invoice_default boolean;");
        ps.executeUpdate();
        
        ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_payable_default boolean;");
        ps.executeUpdate();
        
        ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_receivable_default boolean;");
        ps.executeUpdate();
    }
    
}
