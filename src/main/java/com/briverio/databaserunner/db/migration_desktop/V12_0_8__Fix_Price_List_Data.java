/*
 * Replaces NULL in tbl_price_list.comment with 0 and leaves rows that already hold a value
 * untouched, so a second run changes nothing. The single UPDATE is sent through a one-statement
 * batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12_0_8__Fix_Price_List_Data extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_price_list SET comment = 0 WHERE comment IS NULL");
        stmt.executeBatch();
    }
}
