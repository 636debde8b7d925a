/*
 * Adds an ids column to tbl_supplier_ledger, then tags purchase-related rows. Cash register and
 * bank statement ids get PC or PB in front. Stock rows of type 'Purchase' get P plus the number
 * taken from description. Supplier ledger rows get PC or PB plus the number parsed from
 * descriptions ending in (Cash) or (Bank). The ALTER executes before the batch so that the ledger
 * updates can write the new column.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_2__Edit_Purchase extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps;
        String alter_stock = "ALTER TABLE tbl_supplier_ledger ADD ids VARCHAR(100);";
        ps=context.getConnection().prepareStatement(alter_stock);
        ps.executeUpdate();
        Statement stmt = context.getConnection().createStatement();
        // No existing prefix is removed here, so PC is added in front of whatever ids already
        // holds.
        String purchase = "UPDATE tbl_cash_register SET ids =  'PC' + ids WHERE DESCRIPTION LIKE '%Purchase #%';";
        stmt.addBatch(purchase);
        purchase = "UPDATE tbl_bank_statement SET ids =  'PB' + ids WHERE DESCRIPTION LIKE '%Purchase #%';";
        stmt.addBatch(purchase);
        purchase = "UPDATE tbl_stock AS s SET ids = 'P'+(SELECT TRIM(REPLACE(description , '#', '')) AS ids FROM tbl_stock WHERE stock_type = 'Purchase' AND id = s.id) WHERE s.stock_type = 'Purchase';";
        stmt.addBatch(purchase);
        // Both LIKE conditions must hold. Example: 'Purchase # 12 (Cash)' drops '(Cash)', then
        // 'Purchase', then '#', leaving '  12 '; TRIM gives '12', and ids becomes 'PC12'.
        purchase = "UPDATE tbl_supplier_ledger AS s SET ids = 'PC' +(SELECT TRIM(REPLACE(REPLACE(REPLACE(description, '(Cash)', '') , 'Purchase', '') , '#', '')) AS ids FROM tbl_supplier_ledger WHERE description LIKE 'Purchase # %' AND description LIKE '% (Cash)' AND id = s.id) WHERE s.description LIKE 'Purchase # %' AND s.description LIKE '% (Cash)';";
        stmt.addBatch(purchase);
        // This update follows the same steps for '(Bank)' rows, so 'Purchase # 7 (Bank)' gives
        // 'PB7'.
        purchase = "UPDATE tbl_supplier_ledger AS s SET ids = 'PB' +(SELECT TRIM(REPLACE(REPLACE(REPLACE(description, '(Bank)', '') , 'Purchase', '') , '#', '')) AS ids FROM tbl_supplier_ledger WHERE description LIKE 'Purchase # %' AND description LIKE '% (Bank)' AND id = s.id) WHERE s.description LIKE 'Purchase # %' AND s.description LIKE '% (Bank)';";
        stmt.addBatch(purchase);
        stmt.executeBatch();
    }
}
