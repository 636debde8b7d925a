/*
 * Adds a balance column to tbl_stock and fills it as pur_price times quantity for incoming stock
 * types. It then creates and runs a stored procedure that prices each 'Stock Out', 'Invoice' and
 * 'Invoice Return' row at the average cost of earlier rows of the same product and batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_6__Create_Balance_Column_In_Stock extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement balanceStmt;
        balanceStmt = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_stock ADD IF NOT EXISTS balance DOUBLE");
        balanceStmt.execute();

        PreparedStatement modifyBalanceStmt;
        // This must run before the procedure call, because the procedure's averages read balance
        // from earlier rows.
        modifyBalanceStmt = cntxt.getConnection().prepareStatement("UPDATE tbl_stock SET balance = pur_price * quantity "
                + "WHERE stock_type IN ('Opening Stock', 'Stock In', 'Purchase', 'Purchase Return')");
        modifyBalanceStmt.executeUpdate();

        PreparedStatement procedureStmt;
        // The price is SUM(balance) / SUM(quantity) over rows with a lower id. For example,
        // earlier balances 100 and 50 over quantities 10 and 5 give a price of 10, so a row of
        // quantity 3 gets balance 30. If either sum is not positive, the balance sum is used
        // instead.
        procedureStmt = cntxt.getConnection().prepareStatement("CREATE PROCEDURE update_stock_balance() MODIFIES SQL DATA BEGIN ATOMIC "
                + "DECLARE price double DEFAULT 10; "
                + "for_label: FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo FROM tbl_stock WHERE stock_type IN ('Stock Out', 'Invoice', 'Invoice Return') DO\n"
                + "SET price = SELECT CASE "
                + " WHEN SUM(balance) > 0 AND SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) "
                + " ELSE 1 * SUM(balance) "
                + " END AS total "
                + " FROM tbl_stock  "
                + " WHERE product_id = productId AND batch_no = batchNo AND id < stockId; "
                + " UPDATE tbl_stock SET pur_price = price, balance = quantity * price WHERE id = stockId LIMIT 1; "
                + " END FOR for_label; "
                + "END;");
        procedureStmt.executeUpdate();

        PreparedStatement callStmt;
        callStmt = cntxt.getConnection().prepareStatement("CALL update_stock_balance();");
        callStmt.executeUpdate();
    }
}
