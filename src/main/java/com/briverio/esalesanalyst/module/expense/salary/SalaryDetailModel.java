/*
 * Holds one salary payment row for the salary table: an id, payment date, salary month, employee
 * name and designation, the payable, paid and balance amounts, and an icon view for the row's
 * report column. Every value is set once in the constructor and only read back through getters.
 * SalaryReport reads the date, month, name and the three amounts when it builds its PDF.
 */
package com.briverio.esalesanalyst.module.expense.salary;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SalaryDetailModel {

    private final int id;
    /**
     * The date is wrapped in an object property, but only its current value is exposed, through
     * getDate.
     */
    private final ObjectProperty<LocalDate> date;
    private final String salaryMonth;
    private final String employeeName;
    private final String employeeDesignation;
    private final double payableSalary;
    private final double paidSalary;
    /**
     * Balance is stored exactly as passed in and is not derived here from payable and paid, so
     * whoever builds the row must keep the three amounts consistent.
     */
    private final double balanceSalary;
    private final MaterialDesignIconView clmReport;

    public SalaryDetailModel(int id, LocalDate date, String salaryMonth, String employeeName, String employeeDesignation,
            double payableSalary, double paidSalary, double balanceSalary, MaterialDesignIconView clmReport) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.salaryMonth = salaryMonth;
        this.employeeName = employeeName;
        this.employeeDesignation = employeeDesignation;
        this.payableSalary = payableSalary;
        this.paidSalary = paidSalary;
        this.balanceSalary = balanceSalary;
        this.clmReport = clmReport;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getSalaryMonth() {
        return salaryMonth;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeDesignation() {
        return employeeDesignation;
    }

    public double getPayableSalary() {
        return payableSalary;
    }

    public double getPaidSalary() {
        return paidSalary;
    }

    public double getBalanceSalary() {
        return balanceSalary;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }

}
