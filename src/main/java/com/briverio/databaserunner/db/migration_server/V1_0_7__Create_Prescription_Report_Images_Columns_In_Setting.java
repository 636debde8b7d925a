/*
 * Adds three nullable LONGBLOB columns to tbl_setting for the prescription header, watermark and
 * footer images. A prescription_module boolean flag is added in the same batch.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_7__Create_Prescription_Report_Images_Columns_In_Setting extends BaseJavaMigration
{

    @Override
    public void migrate(Context context) throws Exception
    {

        Statement stmt = context.getConnection().createStatement();

        // DEFAULT NULL leaves existing settings rows with no image until one is stored.
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_header LONGBLOB DEFAULT NULL");
        
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_watermark LONGBLOB DEFAULT NULL");
        
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_footer LONGBLOB DEFAULT NULL");
        
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_module boolean;");
        
        stmt.executeBatch();

    }

}
