/*
 * Rewrites the ids of tbl_cash_register rows by adding a prefix chosen from the description text.
 * The prefixes are 'PRC' for purchase returns, 'PC' for purchases, 'IRC' for invoice returns and
 * 'IC' for invoices. For bank rows, 'BS' is swapped for 'BSC'. All five UPDATEs go out in one
 * batch, in the order added.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_5__Fix_Cashregister_Module_Ids extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        Statement stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_cash_register " +
                    "SET " +
                    "ids = ('PRC' + ids)" +
                    "WHERE description LIKE 'Purchase Return # %'");
        // 'Purchase Return # 3' does not match 'Purchase # %', so rows prefixed by the statement
        // above are not touched again. NOT LIKE 'PC%' skips rows that already carry the prefix.
        stmt.addBatch("UPDATE tbl_cash_register " +
                "SET " +
                "ids = ('PC' + ids)" +
                "WHERE description LIKE 'Purchase # %'" +
                "AND ids NOT LIKE 'PC%'");
        stmt.addBatch("UPDATE tbl_cash_register " +
                "SET " +
                "ids = ('IRC' + ids)" +
                "WHERE description LIKE 'Invoice Return # %'");
        stmt.addBatch("UPDATE tbl_cash_register " +
                "SET " +
                "ids = ('IC' + ids)" +
                "WHERE description LIKE 'Invoice # %'" +
                "AND ids NOT LIKE 'IC%'");
        // REPLACE strips every 'BS' in ids before 'BSC' is put in front, so 'BS7' becomes 'BSC7'.
        // Only ids starting with 'BS' on rows whose description contains 'Bank' change.
        stmt.addBatch("UPDATE tbl_cash_register " +
                "SET " +
                "ids = ('BSC' + REPLACE(ids, 'BS', ''))" +
                "WHERE description LIKE '%Bank%'" +
                "AND ids  LIKE 'BS%'");
        stmt.executeBatch();
    }
}
