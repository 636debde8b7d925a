/*
 * Changes order_no to INT in six tables: orders, purchases and purchase returns, each with its
 * detail table. Each table's empty strings are set to NULL just before its ALTER, and the whole
 * batch runs in the order added.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * The order number of orders, purchases and purchase returns becomes an INT; an empty order
 * number becomes NULL first, as it is no number.
 */
public class V3_0_1__Change_Order_Column_Type extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // This must run before the ALTER because '' cannot convert to INT. A value such as '15'
        // converts to 15, but any other non-numeric text would still make the ALTER fail.
        stmt.addBatch("UPDATE tbl_order SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_order ALTER COLUMN order_no INT");
        stmt.addBatch("UPDATE tbl_order_detail SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_order_detail ALTER COLUMN order_no INT");
        stmt.addBatch("UPDATE tbl_purchase SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_purchase ALTER COLUMN order_no INT");
        stmt.addBatch("UPDATE tbl_purchase_detail SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_purchase_detail ALTER COLUMN order_no INT");
        stmt.addBatch("UPDATE tbl_purchase_return SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_purchase_return ALTER COLUMN order_no INT");
        stmt.addBatch("UPDATE tbl_purchase_return_detail SET order_no = NULL WHERE order_no = ''");
        stmt.addBatch("ALTER TABLE tbl_purchase_return_detail ALTER COLUMN order_no INT");
        // Runs in order, so each table is cleaned just before it is altered.
        stmt.executeBatch();
    }
}
