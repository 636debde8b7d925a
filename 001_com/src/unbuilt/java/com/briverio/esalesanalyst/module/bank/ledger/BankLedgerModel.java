/*
 * Holds one row for the bank ledger screens. Which fields are filled depends on the constructor
 * that built it: either a bank identity (id, name and address) or a ledger entry (date,
 * description, slip number, and amounts paid in and out). Nothing changes after construction, and
 * the date is wrapped in a JavaFX ObjectProperty of which only the value is exposed.
 */
package com.briverio.esalesanalyst.module.bank.ledger;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BankLedgerModel {

    private int id;
    private ObjectProperty<LocalDate> date;
    private String description;
    private String slipNo;

    private double paymentIn;
    private double paymentOut;

    private int bankId;
    private String bankName;
    private String address;

    /**
     * Builds a bank-identity row. The entry fields keep their defaults and the date property stays
     * null, so getDate must not be called on such a row.
     */
    public BankLedgerModel(int bankId, String bankName, String address) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.address = address;
    }

    /**
     * Builds a ledger-entry row; the bank id stays zero and the bank name and address stay null.
     */
    public BankLedgerModel(int id, LocalDate date, String description, String slipNo, double paymentIn, double paymentOut) {
        this.id = id;
        this.date = new SimpleObjectProperty(date);
        this.description = description;
        this.slipNo = slipNo;
        this.paymentIn = paymentIn;
        this.paymentOut = paymentOut;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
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
