/*
 * Sets show_pct_code to false in every tbl_setting row, whatever value each row held before,
 * through a one-statement batch on the Flyway connection.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_7__Update_Show_PCT_Code_Column_in_tblSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_setting SET show_pct_code = False");
        stmt.executeBatch();
    }
}
