/*
 * Normalises invoice ids in tbl_bank_statement so they carry a single 'IB' prefix. It also creates
 * update_price_after_edit_opeing_stock_in, which reprices one product's outgoing and returned
 * stock rows. The procedure is only created here, not called.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_5__Update_Invoice_Id_In_Bank_And_Update_Prices extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stm = cntxt.getConnection().createStatement();
        // REPLACE strips any existing 'IB' before it is prepended, so '12' and 'IB12' both end as
        // 'IB12' and a rerun adds nothing. Only rows whose description contains 'Invoice #'
        // change.
        stm.addBatch("UPDATE tbl_bank_statement SET ids = 'IB' + REPLACE(ids, 'IB', '') WHERE DESCRIPTION LIKE '%Invoice #%';");
        stm.executeBatch();
        // Loops in id order over the given product's rows of the four listed types. Each row is
        // priced at SUM(balance) / SUM(quantity) of its earlier rows in the same batch, or at the
        // balance sum when either sum is zero.
        PreparedStatement procedureStm = cntxt.getConnection().prepareStatement("CREATE PROCEDURE update_price_after_edit_opeing_stock_in(p_id int) "
                + "MODIFIES SQL DATA BEGIN ATOMIC DECLARE price double DEFAULT 0; for_label: "
                + "FOR SELECT id AS stockId, product_id AS productId, batch_no AS batchNo FROM tbl_stock WHERE stock_type IN "
                + "('Stock Out', 'Invoice', 'Invoice Return', 'Sale Item Return') AND product_id = p_id ORDER BY id DO "
                + "  SET price = SELECT CASE WHEN SUM(balance) <> 0 AND SUM(quantity) <> 0 THEN SUM(balance) / SUM(quantity) "
                + "   ELSE 1 * SUM(balance) END AS total "
                + " FROM tbl_stock "
                + " WHERE product_id = productId AND batch_no = batchNo AND id < stockId; "
                + "   UPDATE tbl_stock SET pur_price = price, balance = quantity * price "
                + " WHERE id = stockId "
                + " LIMIT 1; END FOR for_label; END; ");
        procedureStm.executeUpdate();
    }
}
