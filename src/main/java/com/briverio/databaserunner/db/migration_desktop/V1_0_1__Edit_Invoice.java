/*
 * Adds an ids column to tbl_stock, then fills ids on invoice-related rows in tbl_cash_register,
 * tbl_bank_statement and tbl_stock. The ALTER runs on its own, before the batch is built, because
 * the batched tbl_stock update writes the new column.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_1__Edit_Invoice extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps;
        String alter_stock = "ALTER TABLE tbl_stock ADD ids VARCHAR(100);";
        ps=context.getConnection().prepareStatement(alter_stock);
        ps.executeUpdate();
        Statement stmt = context.getConnection().createStatement();
        // REPLACE removes any IC already present before IC is put in front. Where + joins strings,
        // both '12' and 'IC12' therefore end as 'IC12'.
        String update_invoice = "UPDATE tbl_cash_register SET ids =  'IC' + REPLACE(ids, 'IC', '') WHERE DESCRIPTION LIKE '%Invoice #%';";
        stmt.addBatch(update_invoice);
        update_invoice = "UPDATE tbl_bank_statement SET ids = 'IB' + REPLACE(ids, 'IB', '') WHERE DESCRIPTION LIKE '%Invoice #%';";
        stmt.addBatch(update_invoice);
        // The correlated subquery reads each row's own description. For example, '# 45' loses '#'
        // to become ' 45', TRIM gives '45', and ids becomes 'I45'.
        update_invoice = "UPDATE tbl_stock AS s SET ids = 'I'+(SELECT TRIM(REPLACE(description , '#', '')) AS ids FROM tbl_stock WHERE stock_type = 'Invoice' AND id = s.id) WHERE s.stock_type = 'Invoice'";
        stmt.addBatch(update_invoice);
        stmt.executeBatch();
    }
}
