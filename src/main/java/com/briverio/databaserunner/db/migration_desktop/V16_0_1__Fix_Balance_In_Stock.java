/*
 * Recomputes balance on every tbl_stock row as pur_price times quantity: a price of 2.5 and a
 * quantity of 4 give 10.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_1__Fix_Balance_In_Stock extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        // With no WHERE clause all rows change, and a NULL price or quantity makes balance NULL.
        stmt.addBatch("UPDATE tbl_stock AS s SET balance = pur_price * quantity");

        stmt.executeBatch();
    }
}
