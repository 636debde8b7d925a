/*
 * Creates the user, module and per-user permission tables and seeds the module list. tbl_user_role
 * links a user_id to a module by its name text and holds one flag each for add, edit, view, delete
 * and report. The tables are created in one batch that runs before the second batch inserts the
 * fourteen modules, since the inserts need tbl_module to exist.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_9__User_Role extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        Statement stmt = cntxt.getConnection().createStatement();
        stmt.addBatch("CREATE TABLE tbl_user (id INTEGER, name VARCHAR(100), password VARCHAR(100), role VARCHAR(100), business_id VARCHAR(100))");
        stmt.addBatch("CREATE TABLE tbl_module (id INTEGER, module_name VARCHAR(255))");
        stmt.addBatch("CREATE TABLE tbl_user_role (id INTEGER, user_id INTEGER, module_name VARCHAR(255), add BOOLEAN, edit BOOLEAN, view BOOLEAN,  delete BOOLEAN, report BOOLEAN)");
        stmt.executeBatch();
        
        Statement stmt1 = cntxt.getConnection().createStatement();
        // Module ids are fixed at 1 through 14 in this order, and several names group more than
        // one screen under one entry, such as Customers, Suppliers & Staff.
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(1, 'Dashboard')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(2, 'Invoice')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(3, 'Invoice Return')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(4, 'Purchase & Order')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(5, 'Purchase Return')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(6, 'Product & Price List')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(7, 'UOM & Categories (Product, Expense, Other Revenue)')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(8, 'Stock')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(9, 'Customers, Suppliers & Staff')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(10, 'Customers & Supplier Ledger')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(11, 'Cash Register & Bank Statement')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(12, 'Expense & Other Revenue')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(13, 'Profit/Loss & Short Expiry Report')");
        stmt1.addBatch("INSERT INTO tbl_module (id, module_name) VALUES(14, 'Delete History & Salesman Record')");
        stmt1.executeBatch();
    }
}
