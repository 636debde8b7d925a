/*
 * Adds six nullable SMS settings columns to tbl_setting: an API id, a token key, a provider name
 * and three boolean defaults for invoices, payables and receivables. Each ALTER runs as its own
 * prepared statement, one after another, so a failure stops the method and keeps the columns
 * already added.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_5__Create_SMS_Module extends BaseJavaMigration{
    
    public void migrate(Context context) throws Exception{
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_api_id VARCHAR(200);");
        ps.executeUpdate();
        
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_token_key VARCHAR(200);");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_provider VARCHAR(50);");
        ps2.executeUpdate();
        
        // The three boolean flags are NULL, not false, on existing rows because no DEFAULT is
        // given.
        PreparedStatement ps3 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_invoice_default boolean;");
        ps3.executeUpdate();
        
        PreparedStatement ps4 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_payable_default boolean;");
        ps4.executeUpdate();
        
        PreparedStatement ps5 = context.getConnection().prepareStatement("ALTER TABLE tbl_setting ADD sms_receivable_default boolean;");
        ps5.executeUpdate();
    }
}
