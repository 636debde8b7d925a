/*
 * Reworks stock costing in four steps. It drops empty opening-stock rows and recomputes balance
 * for incoming rows. It prices 'Invoice Return' rows from the latest earlier row of the same
 * product with a non-negative quantity. It then recreates update_stock_balance with id ordering
 * and non-zero tests and runs it over 'Stock Out' and 'Invoice' rows.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8_0_8__Update_Stock_Purchase_Price extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement modifyBalanceStmt;
        modifyBalanceStmt = cntxt.getConnection().prepareStatement("DELETE FROM tbl_stock WHERE stock_type IN ('Opening Stock') AND pur_price = 0 AND quantity = 0;");
        modifyBalanceStmt.execute();

        modifyBalanceStmt = cntxt.getConnection().prepareStatement("UPDATE tbl_stock SET balance = pur_price * quantity "
                + "WHERE stock_type IN ('Opening Stock', 'Stock In', 'Purchase', 'Purchase Return');");
        modifyBalanceStmt.executeUpdate();

        // Both subqueries pick the same row: the highest id below this one for the same product
        // with quantity >= 0. If no such row exists, the subquery yields NULL, so pur_price and
        // balance both become NULL.
        modifyBalanceStmt = cntxt.getConnection().prepareStatement("UPDATE tbl_stock AS s SET pur_price = (SELECT pur_price FROM tbl_stock WHERE quantity >= 0 AND product_id = s.product_id AND id < s.id ORDER BY id desc, date desc LIMIT 1), "
                + "balance = quantity * (SELECT pur_price FROM tbl_stock WHERE quantity >= 0 AND product_id = s.product_id AND id < s.id ORDER BY id desc, date desc LIMIT 1) WHERE stock_type IN ('Invoice Return');");
        modifyBalanceStmt.executeUpdate();

        // Expects update_stock_balance to exist already, as created by V8_0_6. DROP without IF
        // EXISTS fails otherwise.
        PreparedStatement procedureStmt = cntxt.getConnection().prepareStatement("DROP PROCEDURE update_stock_balance");
        procedureStmt.executeUpdate();

        procedureStmt = cntxt.getConnection().prepareStatement("CREATE PROCEDURE update_stock_balance() MODIFIES SQL DATA BEGIN ATOMIC "
                + " DECLARE price double DEFAULT 0; "
                + " for_label: FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo FROM tbl_stock WHERE stock_type IN ('Stock Out', 'Invoice') ORDER BY id DO "
                + "  SET price = SELECT CASE WHEN SUM(balance) <> 0 AND SUM(quantity) <> 0 THEN SUM(balance) / SUM(quantity) "
                + "   ELSE 1 * SUM(balance) END AS total "
                + " FROM tbl_stock "
                + " WHERE product_id = productId AND batch_no = batchNo AND id < stockId; "
                + "   UPDATE tbl_stock SET pur_price = price, balance = quantity * price "
                + " WHERE id = stockId "
                + " LIMIT 1; END FOR for_label; END;");
        procedureStmt.executeUpdate();

        PreparedStatement callStmt;
        callStmt = cntxt.getConnection().prepareStatement("CALL update_stock_balance();");
        callStmt.executeUpdate();
    }
}
