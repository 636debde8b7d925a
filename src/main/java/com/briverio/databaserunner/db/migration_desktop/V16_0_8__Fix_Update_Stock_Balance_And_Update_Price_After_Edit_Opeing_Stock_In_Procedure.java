/*
 * Replaces two stored procedures that reprice tbl_stock rows, then runs the first one once over
 * all existing stock. Both are dropped and recreated under the same names and share one pricing
 * body; the second limits that body to one product. The statements run one by one, in order.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V16_0_8__Fix_Update_Stock_Balance_And_Update_Price_After_Edit_Opeing_Stock_In_Procedure extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // CREATE PROCEDURE would fail while the old procedure of that name still exists.
        PreparedStatement ps1 = context.getConnection().prepareStatement("DROP PROCEDURE update_stock_balance");
        ps1.executeUpdate();

        // Each stock row of the listed types is visited in id order and priced from earlier rows
        // (id < stockId) of the same product and batch. The price is SUM(balance)/SUM(quantity) if
        // both sums are positive, else SUM(balance) if it is positive, else the newest positive
        // pur_price. Example: earlier balances 100 and 50 over quantities 10 and 5 give 10, so a
        // row with quantity -3 gets balance -30. Later rows read balances that earlier iterations
        // rewrote, which is why the id order matters.
        PreparedStatement ps2 = context.getConnection().prepareStatement(""
                + "CREATE PROCEDURE update_stock_balance() "
                + "MODIFIES SQL DATA "
                + "BEGIN ATOMIC "
                + "  DECLARE price double DEFAULT 0; "
                + "  for_label: FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo FROM tbl_stock "
                + "WHERE stock_type IN ('Stock Out', 'Invoice', 'Sale Item Return', 'Invoice Return', 'Stock In') "
                + "ORDER BY id "
                + "DO "
                + "     SET price = SELECT CASE "
                + "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                + "          WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                + "          ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = productId AND batch_no = batchNo AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) "
                + "          END AS pur_price"
                + "     FROM tbl_stock"
                + "     WHERE product_id = productId AND batch_no = batchNo AND id < stockId; "
                + "     UPDATE tbl_stock SET pur_price = price, balance = quantity * price"
                + "     WHERE id = stockId"
                + "     LIMIT 1; "
                + "  END FOR for_label; "
                + "END"
        );
        ps2.executeUpdate();

        // Runs the recreated procedure once so that all matching existing rows are repriced within
        // this migration.
        PreparedStatement ps3 = context.getConnection().prepareStatement("CALL update_stock_balance()");
        ps3.executeUpdate();

        PreparedStatement ps4 = context.getConnection().prepareStatement("DROP PROCEDURE update_price_after_edit_opeing_stock_in");
        ps4.executeUpdate();

        // Same body as above with an extra product_id = p_id filter; it is only created here, not
        // called.
        PreparedStatement ps5 = context.getConnection().prepareStatement(""
                + "CREATE PROCEDURE update_price_after_edit_opeing_stock_in(p_id int) "
                + "MODIFIES SQL DATA "
                + "BEGIN ATOMIC "
                + "  DECLARE price double DEFAULT 0; "
                + "  for_label: FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo FROM tbl_stock "
                + "WHERE stock_type IN ('Stock Out', 'Invoice', 'Sale Item Return', 'Invoice Return', 'Stock In') AND product_id = p_id "
                + "ORDER BY id "
                + "DO "
                + "     SET price = SELECT CASE "
                + "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                + "          WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                + "          ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = productId AND batch_no = batchNo AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) "
                + "          END AS pur_price"
                + "     FROM tbl_stock"
                + "     WHERE product_id = productId AND batch_no = batchNo AND id < stockId; "
                + "     UPDATE tbl_stock SET pur_price = price, balance = quantity * price"
                + "     WHERE id = stockId"
                + "     LIMIT 1; "
                + "  END FOR for_label; "
                + "END"
        );
        ps5.executeUpdate();
    }
}
