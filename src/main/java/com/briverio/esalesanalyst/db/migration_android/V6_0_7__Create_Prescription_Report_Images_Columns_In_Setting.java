/*
 * Adds three nullable BLOB columns to tbl_setting for the prescription header, watermark and
 * footer images, plus a prescription_module boolean flag.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_7__Create_Prescription_Report_Images_Columns_In_Setting extends BaseJavaMigration{
    
    public void migrate(Context context) throws Exception{
        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_header BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_watermark BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_footer BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_module boolean;");
        // The four ALTERs run in the order they were added. Under JDBC a failure raises
        // BatchUpdateException, and whether later statements still run depends on the driver.
        stmt.executeBatch();
    }
}
