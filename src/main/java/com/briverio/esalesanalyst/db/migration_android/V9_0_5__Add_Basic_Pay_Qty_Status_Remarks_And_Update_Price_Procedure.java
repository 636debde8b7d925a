package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Adds what the screens read and the android lineage had not made yet: the basic pay of each
 * employee, the sale invoice setting qty_status, the remarks of each medical test line, and the
 * procedure update_price_after_edit_opeing_stock_in that the product, purchase and stock screens
 * call when update_price_status (V9_0_3) is on. The procedure re-prices one product's invoice,
 * return and stock in/out rows from the average purchase price of the rows before each.
 */
public class V9_0_5__Add_Basic_Pay_Qty_Status_Remarks_And_Update_Price_Procedure extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Existing rows get NULL in each new column until the screens write a value.
        stmt.addBatch("ALTER TABLE tbl_staff ADD basic_pay DOUBLE");
        stmt.addBatch("ALTER TABLE tbl_setting ADD qty_status VARCHAR(100)");
        stmt.addBatch("ALTER TABLE tbl_medical_test_detail ADD remarks VARCHAR(250)");
        // For each stock row of product p_id, in id order, price comes from the earlier rows of
        // the same product and batch. For example, earlier balances summing to 500 over quantities
        // summing to 50 give 10. A positive balance with a quantity sum that is not positive gives
        // the balance itself. Otherwise, including the first row of a batch, which has no earlier
        // rows, price is the pur_price of the highest-id row of that batch with pur_price > 0.
        // Each row is updated before the next is read, so later rows average the re-priced values.
        stmt.addBatch("CREATE PROCEDURE update_price_after_edit_opeing_stock_in(p_id int) "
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
                + "END");
        // The ALTERs and the CREATE PROCEDURE do not depend on each other; the batch runs them in
        // the order added.
        stmt.executeBatch();
    }
}
