/*
 * Renames two tbl_module rows by id, sending both UPDATEs in one JDBC batch on the migration
 * connection.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_5__Move_Short_Expiry_Report_To_Stock_Option extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        Statement stm = context.getConnection().createStatement();
        // An id with no row updates zero rows rather than failing, so the batch still succeeds.
        stm.addBatch("UPDATE tbl_module SET module_name = 'Stock & Short Expiry Report' WHERE id = 8");
        stm.addBatch("UPDATE tbl_module SET module_name = 'Profit/Loss' WHERE id = 13");
        stm.executeBatch();
    }
}
