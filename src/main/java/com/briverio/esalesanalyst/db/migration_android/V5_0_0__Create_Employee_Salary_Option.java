/*
 * Adds salary and salary_type columns to tbl_staff, then creates the tbl_salary and
 * tbl_employee_ledger tables. Four prepared statements run one after another, each executed before
 * the next is prepared. The new tables refer to staff only through a plain employee_id int column;
 * no foreign key is declared.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_0__Create_Employee_Salary_Option extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // Existing staff rows get no value in the new salary column.
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_staff ADD salary double;");
        ps.executeUpdate();

        // salary_type is free text up to 100 characters; nothing here limits its values.
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_staff ADD salary_type VARCHAR(100);");
        ps1.executeUpdate();
       
        // Salary table.
        PreparedStatement ps2 = context.getConnection().prepareStatement("CREATE TABLE tbl_salary ( "
                + "     id                                      INTEGER  PRIMARY KEY, "
                + "     date                                    DATE, "
                + "     salary_date                             VARCHAR(100), "
                + "     employee_id                             int, "
                + "     basic_pay                               DOUBLE, "
                + "     payment_method                          VARCHAR(100), "
                + "     incentive                               DOUBLE, "
                + "     deduction                               DOUBLE, "
                + "     tax                                     double, "
                + "     paid                                    DOUBLE, "
                + "     payable                                 DOUBLE, "
                + "     balance                                 DOUBLE "
                + "); ");
        // The money columns in tbl_salary are independent DOUBLEs. The table defines no relation
        // between basic_pay, incentive, deduction, tax, paid, payable and balance, so any such
        // arithmetic is left to the code that writes them.
        ps2.executeUpdate();
        
        // Employees ledger table.
        PreparedStatement ps3 = context.getConnection().prepareStatement("CREATE TABLE tbl_employee_ledger ( "
                + "     id                                      INTEGER  PRIMARY KEY, "
                + "     date                                    DATE, "
                + "     employee_id                             int, "
                + "     description                             VARCHAR(100), "
                + "     amount                                  DOUBLE, "
                + "     comment                                 VARCHAR(255), "
                + "     ids                                     VARCHAR(100) "
                + "); ");
        // Both tables are created with plain CREATE TABLE, so the migration fails if either one
        // already exists.
        ps3.executeUpdate();
    }

}
