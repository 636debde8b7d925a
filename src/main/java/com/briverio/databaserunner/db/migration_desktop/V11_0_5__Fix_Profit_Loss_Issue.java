/*
 * Recomputes cost prices and balances in tbl_stock in three passes, in a fixed order, because the
 * last pass sums the balances written by the first two. Inbound rows get balance = pur_price ×
 * quantity, and return rows copy the latest earlier price of their product. The stored procedure
 * update_stock_balance is then replaced and called to reprice outbound rows.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_5__Fix_Profit_Loss_Issue extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {

        // Example: an 'Opening Stock' row with pur_price 12.5 and quantity 4 gets balance 50.0.
        PreparedStatement ps = cntxt.getConnection()
                .prepareStatement("UPDATE tbl_stock SET balance = pur_price * quantity WHERE stock_type IN ('Opening Stock', 'Stock In', 'Purchase', 'Purchase Return');");
        ps.executeUpdate();
        
        // Both subqueries select the same row: the highest-id earlier row of the same product with
        // quantity >= 0. When no such row exists, pur_price and balance both become NULL.
        PreparedStatement ps4 = cntxt.getConnection()
                .prepareStatement("UPDATE tbl_stock AS s SET pur_price = (SELECT pur_price FROM tbl_stock WHERE quantity >= 0 AND product_id = s.product_id AND id < s.id ORDER BY id desc, date desc LIMIT 1), balance = quantity * (SELECT pur_price FROM tbl_stock WHERE quantity >= 0 AND product_id = s.product_id AND id < s.id ORDER BY id desc, date desc LIMIT 1) WHERE stock_type IN ('Invoice Return' , 'Sale Item Return');");
        ps4.executeUpdate();

        // Requires update_stock_balance to exist already; the DROP has no IF EXISTS.
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("DROP PROCEDURE update_stock_balance;");
        ps1.executeUpdate();

        // Each 'Stock Out' or 'Invoice' row, in id order, is priced from earlier rows of the same
        // product and batch: SUM(balance)/SUM(quantity) when both sums are positive, else the
        // balance sum if that is positive, else the latest positive pur_price. Example: earlier
        // balances 50 and 30 over quantities 4 and 4 give price 10. Id order matters, since each
        // repriced row enters the sums for later rows.
        PreparedStatement ps2 = cntxt.getConnection()
                .prepareStatement("CREATE PROCEDURE update_stock_balance()"
                        + " MODIFIES SQL DATA BEGIN ATOMIC DECLARE price double DEFAULT 0; for_label: FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo "
                        + "FROM tbl_stock WHERE stock_type IN ('Stock Out', 'Invoice') ORDER BY id DO  "
                        + " SET price = SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                        + "    WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                        + "    ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = productId AND batch_no = batchNo AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) "
                        + "    END AS pur_price "
                        + "    FROM tbl_stock "
                        + " WHERE product_id = productId AND batch_no = batchNo AND id < stockId;    UPDATE tbl_stock SET pur_price = price, balance = quantity * price "
                        + " WHERE id = stockId "
                        + " LIMIT 1; END FOR for_label; END; ");
        ps2.executeUpdate();
        
        // Runs the new procedure once over the whole table inside this migration.
        PreparedStatement ps3 = cntxt.getConnection().prepareStatement("CALL update_stock_balance();");
        ps3.executeUpdate();

    }
}
