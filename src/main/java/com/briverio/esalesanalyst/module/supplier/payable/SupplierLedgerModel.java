/*
 * Holds one row for the supplier payable screens, in one of two shapes. The seven-argument
 * constructor fills a ledger entry: serial, date, invoice number, description, signed amount,
 * comment and an id string. The three-argument constructor fills only a supplier's serial, name
 * and phone. Fields of the other shape keep their defaults of 0 or null, so getClmDate may be
 * called only on ledger rows, because clmDate stays null otherwise.
 */
package com.briverio.esalesanalyst.module.supplier.payable;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierLedgerModel {

    private int clmSerialLedger;

    /**
     * Kept as a JavaFX property holding the entry date; getClmDate unwraps it with get().
     */
    private ObjectProperty<LocalDate> clmDate;

    private String clmInvoiceNo;
    private String clmDescription;

    private double clmAmount;
    private String clmComment;

    private String clmIDS;
    private int clmSerialSupplier;
    private String clmName;
    private String clmPhone;

    /**
     * Builds a ledger-entry row; the amount is signed, and the report treats a positive value as
     * payable and a negative value as an adjustment.
     */
    public SupplierLedgerModel(int clmSerialLedger, LocalDate clmDate, String clmInvoiceNo, String clmDescription, double clmAmount, String clmComment, String clmIDS) {
        this.clmSerialLedger = clmSerialLedger;
        this.clmDate = new SimpleObjectProperty(clmDate);
        this.clmInvoiceNo = clmInvoiceNo;
        this.clmDescription = clmDescription;
        this.clmAmount = clmAmount;
        this.clmComment = clmComment;
        this.clmIDS = clmIDS;
    }

    /**
     * Builds a supplier row; the report reads only its name, through the supplier table's
     * selection.
     */
    public SupplierLedgerModel(int clmSerialSupplier, String clmName, String clmPhone) {
        this.clmSerialSupplier = clmSerialSupplier;
        this.clmName = clmName;
        this.clmPhone = clmPhone;
    }

    public int getClmSerialLedger() {
        return clmSerialLedger;
    }

    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmInvoiceNo() {
        return clmInvoiceNo;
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

    public int getClmSerialSupplier() {
        return clmSerialSupplier;
    }

    public String getClmName() {
        return clmName;
    }

    public String getClmPhone() {
        return clmPhone;
    }

}
