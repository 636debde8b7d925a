/*
 * Holds one supplier row for the supplier detail table as values fixed in the constructor, with
 * getters and no setters. The supplier detail report reads name, company, email, phone, CNIC and
 * address from it. Serial number, date, description, discount and opening balance are not read by
 * that report.
 */
package com.briverio.esalesanalyst.module.supplier.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierModel {

    private final int clmSrNo;
    /**
     * The date is wrapped in an ObjectProperty, but no property accessor is exposed, so getClmDate
     * just unwraps the value set at construction.
     */
    private final ObjectProperty<LocalDate> clmDate;
    private final String clmName;
    private final String clmCompany;
    private final String clmEmail;
    private final String clmPhone;
    private final String clmCNIC;
    private final String clmAddress;
    private final String clmDescription;
    private final double clmDiscount;
    private final double clmOpeningBalance;

    public SupplierModel(int clmSrNo, LocalDate clmDate, String clmName, String clmCompany, String clmEmail
            , String clmPhone, String clmCNIC, String clmAddress, String clmDescription
            , double clmDiscount, double clmOpeningBalance) {
        this.clmSrNo = clmSrNo;
        // A null date is accepted here, and getClmDate then returns null.
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmName = clmName;
        this.clmCompany = clmCompany;
        this.clmEmail = clmEmail;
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

    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmName() {
        return clmName;
    }

    public String getClmCompany() {
        return clmCompany;
    }

    public String getClmEmail() {
        return clmEmail;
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
