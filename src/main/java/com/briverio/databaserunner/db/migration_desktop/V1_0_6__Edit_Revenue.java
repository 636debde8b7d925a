/*
 * Adds bank name, slip number and bank description columns to tbl_revenue, then gives revenue
 * entries the id prefix RC in the cash register and RB in the bank statement.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_6__Edit_Revenue extends BaseJavaMigration{

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_revenue ADD bank_name VARCHAR(100)");
        ps.executeUpdate();
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_revenue ADD slip_no VARCHAR(100)");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_revenue ADD bank_description VARCHAR(100)");
        ps2.executeUpdate();
        
        Statement stmt = cntxt.getConnection().createStatement();
        // Only rows whose description contains Revenue change; each keeps its own ids with every
        // RC and the outer spaces removed before RC is added back, so 'RC15' stays RC15 and '15'
        // becomes RC15.
        stmt.addBatch("UPDATE tbl_cash_register AS c SET c.ids = 'RC' +(SELECT TRIM(REPLACE(ids , 'RC', '')) AS ids FROM tbl_cash_register AS cr WHERE cr.description LIKE '%Revenue%' AND cr.id = c.id) WHERE c.DESCRIPTION LIKE '%Revenue%'");
        // Same rewrite for bank rows with RB; both updates go in one batch and run after the new
        // columns exist.
        stmt.addBatch("UPDATE tbl_bank_statement AS b SET b.ids = 'RB' +(SELECT TRIM(REPLACE(ids , 'RB', '')) AS ids FROM tbl_bank_statement AS bs WHERE bs.description LIKE '%Revenue%' AND bs.id = b.id) WHERE b.DESCRIPTION LIKE '%Revenue%'");
        stmt.executeBatch();
    }
    
}
