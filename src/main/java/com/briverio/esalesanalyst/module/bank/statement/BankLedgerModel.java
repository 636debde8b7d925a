/*
 * Holds one row for the bank ledger views: either a bank entry (id, name, address) or a ledger
 * entry (date, ids, description, slip number, deposit and withdrawal amounts), depending on which
 * constructor builds it. Values are set once at construction and then only read through getters,
 * and the date alone is wrapped in a JavaFX property.
 */
package com.briverio.esalesanalyst.module.bank.statement;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BankLedgerModel {
    private int id;
    private ObjectProperty<LocalDate> date;
    private String ids, description, slipNo;
    private double paymentIn, paymentOut;
    private int bankId;
    private String bankName, address;

    /**
     * Builds a bank row: every ledger field keeps its default of 0 or null, and the date property
     * is never created.
     */
    public BankLedgerModel(int bankId, String bankName, String address) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.address = address;
    }
    
    /**
     * Builds a ledger row, leaving bankId at 0 and bankName and address null.
     */
    public BankLedgerModel(int id, LocalDate date, String ids, String description, String slipNo, double paymentIn, double paymentOut) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.ids = ids;
        this.description = description;
        this.slipNo = slipNo;
        this.paymentIn = paymentIn;
        this.paymentOut = paymentOut;
    }

    public int getId() {
        return id;
    }

    /**
     * Unwraps the property, so it works only on rows made by the ledger constructor.
     */
    public LocalDate getDate() {
        return date.get();
    }

    public String getIds() {
        return ids;
    }

    public String getDescription() {
        return description;
    }

    public String getSlipNo() {
        return slipNo;
    }

    public double getPaymentIn() {
        return paymentIn;
    }

    public double getPaymentOut() {
        return paymentOut;
    }

    public int getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAddress() {
        return address;
    }
}
