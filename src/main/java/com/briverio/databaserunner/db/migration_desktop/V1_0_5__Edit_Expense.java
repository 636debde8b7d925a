/*
 * Adds three VARCHAR(100) columns to tbl_expense for bank name, slip number and bank description.
 * It then rewrites the ids of expense entries so those in the cash register carry the prefix EC
 * and those in the bank statement carry EB. The column changes run one by one, before the batched
 * updates.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_5__Edit_Expense extends BaseJavaMigration{

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_expense ADD bank_name VARCHAR(100)");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_expense ADD slip_no VARCHAR(100)");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_expense ADD bank_description VARCHAR(100)");
        ps2.executeUpdate();
        
        Statement stmt = cntxt.getConnection().createStatement();
        // The correlated subquery reads the same row (cr.id = c.id) and strips every EC and the
        // surrounding spaces, and the prefix is then put back once, so ids ' 7' and 'EC7' both
        // become EC7 and a repeat run adds no second prefix.
        stmt.addBatch("UPDATE tbl_cash_register AS c SET c.ids = 'EC' +(SELECT TRIM(REPLACE(ids , 'EC', '')) AS ids FROM tbl_cash_register AS cr WHERE cr.description LIKE '%Expense%' AND cr.id = c.id) WHERE c.DESCRIPTION LIKE '%Expense%'");
        stmt.addBatch("UPDATE tbl_bank_statement AS b SET b.ids = 'EB' +(SELECT TRIM(REPLACE(ids , 'EB', '')) AS ids FROM tbl_bank_statement AS bs WHERE bs.description LIKE '%Expense%' AND bs.id = b.id) WHERE b.DESCRIPTION LIKE '%Expense%'");
        stmt.executeBatch();
    }
    
}
