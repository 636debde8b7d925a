/*
 * Renames six tbl_module rows, each matched by its id, to new display names, as a Flyway Java
 * migration that sends all six UPDATE statements in one JDBC batch on the migration's connection.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_7__Change_Module_Name_In_Module_Table extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        stm.addBatch("UPDATE tbl_module SET module_name='Invoice Return & Item Wise Retrun' WHERE id=3;");
        stm.addBatch("UPDATE tbl_module SET module_name='Purchase Return & Purchase Item Return' WHERE id=5;");
        stm.addBatch("UPDATE tbl_module SET module_name='Customers, Supplier & Emplyee Ledger' WHERE id=10;");
        stm.addBatch("UPDATE tbl_module SET module_name='Cash Register, Bank & Bank Statement' WHERE id=11;");
        stm.addBatch("UPDATE tbl_module SET module_name='Expense, Salary Expense & Other Revenue' WHERE id=12;");
        stm.addBatch("UPDATE tbl_module SET module_name='Profit/Loss & Other Reports' WHERE id=13;");
        // All six updates run together here; an id with no matching row updates nothing and does
        // not make the batch fail.
        stm.executeBatch();
    }

}
