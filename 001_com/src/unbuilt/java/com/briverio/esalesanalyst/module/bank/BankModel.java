/*
 * Holds one bank record for display: id, opening date, name, account, opening balance, account
 * title, address and phone. Every other field is final and set once in the constructor. The date
 * alone is wrapped in an ObjectProperty, and getDate returns its current value.
 */
package com.briverio.esalesanalyst.module.bank;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BankModel {

    private final int id;
    /**
     * The only non-final field, wrapped in a JavaFX property, though the class exposes neither a
     * setter nor the property itself.
     */
    private ObjectProperty<LocalDate> date;
    private final String name;
    private final String account;
    private final double openingBal;
    private final String accountTitle;
    private final String address;
    private final String phone;

    public BankModel(int id, LocalDate date,
            String name, String account, double openingBal,
            String accountTitle, String address, String phone) {
        this.id = id;
        this.date = new SimpleObjectProperty(date);
        this.name = name;
        this.account = account;
        this.openingBal = openingBal;
        this.accountTitle = accountTitle;
        this.address = address;
        this.phone = phone;

    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public double getOpeningBal() {
        return openingBal;
    }

    public String getAccountTitle() {
        return accountTitle;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

}
