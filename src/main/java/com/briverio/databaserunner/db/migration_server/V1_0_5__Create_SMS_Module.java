/*
 * Adds SMS settings to tbl_setting in one batch: three VARCHAR(200) text fields and three boolean
 * default flags. All six columns are nullable, so existing settings rows read NULL for each.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_5__Create_SMS_Module extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_api_id VARCHAR(200)");
        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_token_key VARCHAR(200)");
        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_provider VARCHAR(200)");
        
        // The three flags are separate columns, one each for invoice, payable and receivable
        // messages.
        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_invoice_default boolean");
        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_payable_default boolean");
        stmt.addBatch("ALTER TABLE tbl_setting ADD sms_receivable_default boolean");
        
        stmt.executeBatch();

    }

}
