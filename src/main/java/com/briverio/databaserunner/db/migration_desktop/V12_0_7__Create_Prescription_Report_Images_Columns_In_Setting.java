/*
 * Adds three BLOB columns, prescription_header, prescription_watermark and prescription_footer, to
 * tbl_setting, each NULL by default. The three ALTERs are queued on one Statement and sent
 * together by a single executeBatch, in the order they were added.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_7__Create_Prescription_Report_Images_Columns_In_Setting extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_header BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_watermark BLOB DEFAULT NULL");
        stmt.addBatch("ALTER TABLE tbl_setting ADD prescription_footer BLOB DEFAULT NULL");
        stmt.executeBatch();
    }

}
