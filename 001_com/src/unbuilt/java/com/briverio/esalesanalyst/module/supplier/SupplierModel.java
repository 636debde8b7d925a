/*
 * Holds one supplier row for the table. Every field is set once in the constructor, and the date
 * is kept inside a JavaFX ObjectProperty that only getClmDate reads. The report reads six of the
 * string fields; the serial number, date, description, discount and opening balance are only
 * exposed through their getters.
 */
package com.briverio.esalesanalyst.module.supplier;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierModel {

    private final int clmSrNo;
    /**
     * Unlike the other fields, this one is not final; the constructor wraps the given date in a
     * SimpleObjectProperty, which may hold null.
     */
    private ObjectProperty<LocalDate> clmDate;
    private final String clmName;
    private final String clmCompany;
    private final String clmemail;
    private final String clmPhone;
    private final String clmCNIC;
    private final String clmAddress;
    private final String clmDescription;
    private final double clmDiscount;
    private final double clmOpeningBalance;

    public SupplierModel(int clmSrNo, LocalDate clmDate, String clmName,
            String clmCompany, String clmemail, String clmPhone,
            String clmCNIC, String clmAddress, String clmDescription, double clmDiscount, double clmOpeningBalance) {
        this.clmSrNo = clmSrNo;
        this.clmDate = new SimpleObjectProperty(clmDate);
        this.clmName = clmName;
        this.clmCompany = clmCompany;
        this.clmemail = clmemail;
        this.clmPhone = clmPhone;
        this.clmCNIC = clmCNIC;
        this.clmAddress = clmAddress;
        this.clmDescription = clmDescription;
        this.clmDiscount = clmDiscount;
        this.clmOpeningBalance = clmOpeningBalance;
    }

    public int getClmSrNo() {
        return clmSrNo;
    }

    /**
     * Returns the value currently held by the property, not the property itself.
     */
    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmName() {
        return clmName;
    }

    public String getClmCompany() {
        return clmCompany;
    }

    public String getClmemail() {
        return clmemail;
    }

    public String getClmPhone() {
        return clmPhone;
    }

    public String getClmCNIC() {
        return clmCNIC;
    }

    public String getClmAddress() {
        return clmAddress;
    }

    public String getClmDescription() {
        return clmDescription;
    }

    public double getClmDiscount() {
        return clmDiscount;
    }

    public double getClmOpeningBalance() {
        return clmOpeningBalance;
    }

}
