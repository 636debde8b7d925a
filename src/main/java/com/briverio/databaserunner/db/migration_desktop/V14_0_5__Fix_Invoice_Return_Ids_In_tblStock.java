/*
 * Rebuilds the ids of Invoice Return rows in tbl_stock from their descriptions.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_5__Fix_Invoice_Return_Ids_In_tblStock extends BaseJavaMigration {
    Statement stm = null;
    
    @Override
    public void migrate(Context context) throws Exception {
        stm = context
                .getConnection()
                .createStatement();
        
        // REPLACE strips '# ', so '# 12' gives '12', which the + operator combines with the 'IR'
        // prefix.
        stm.executeUpdate("UPDATE tbl_stock SET ids = 'IR' + REPLACE(description, '# ', '') WHERE stock_type = 'Invoice Return'");
    }
}
