/*
 * Holds one row for either of two JavaFX tables, chosen by which constructor builds it: a ledger
 * entry (serial, date, description, amount, comment and an IDS string) or an employee (serial,
 * name, phone). Fields that belong to the other kind keep their Java defaults of 0 or null.
 */
package com.briverio.esalesanalyst.module.staff.ledger;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class EmployeeLedgerModel {

    private int clmSerialLedger;
    /**
     * Only this field is a JavaFX property, and the employee constructor never creates it, so
     * getClmDate works only on instances built by the ledger constructor.
     */
    private ObjectProperty<LocalDate> clmDate;
    private String clmDescription;
    /**
     * Signed: the report treats zero or a positive value as payable and a negative value as an
     * adjustment.
     */
    private double clmAmount;
    private String clmComment;
    private String clmIDS;

    private int clmSerialEmployee;
    private String clmName;
    private String clmPhone;

    public EmployeeLedgerModel(int clmSerialLedger, LocalDate clmDate, String clmDescription,
            double clmAmount, String clmComment, String clmIDS) {
        this.clmSerialLedger = clmSerialLedger;
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmDescription = clmDescription;
        this.clmAmount = clmAmount;
        this.clmComment = clmComment;
        this.clmIDS = clmIDS;
    }

    public EmployeeLedgerModel(int clmSerialEmployee, String clmName, String clmPhone) {
        this.clmSerialEmployee = clmSerialEmployee;
        this.clmName = clmName;
        this.clmPhone = clmPhone;
    }

    public int getClmSerialLedger() {
        return clmSerialLedger;
    }

    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmDescription() {
        return clmDescription;
    }

    public double getClmAmount() {
        return clmAmount;
    }

    public String getClmComment() {
        return clmComment;
    }

    public String getClmIDS() {
        return clmIDS;
    }

    public int getClmSerialEmployee() {
        return clmSerialEmployee;
    }

    public String getClmName() {
        return clmName;
    }

    public String getClmPhone() {
        return clmPhone;
    }

}
