/*
 * Read-only record for one bank account row: id, opening date, bank name, account number, opening
 * balance, account title, address and phone. The date is wrapped in an object property and
 * unwrapped by getDate(); the other values are plain fields returned as stored. The bank report
 * reads the date, name, account, title, address and opening balance for each PDF row.
 */
package com.briverio.esalesanalyst.module.bank.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BankModel {
    private final int id;
    private final ObjectProperty<LocalDate> date;
    private final String name;
    private final String account;
    private final double openingBal;
    private final String accountTitle;
    private final String address;
    private final String phone;

    /**
     * Several String parameters sit next to each other (name, account, then accountTitle, address,
     * phone), so passing them in the wrong order still compiles.
     */
    public BankModel(int id, LocalDate date, String name, String account,
                     double openingBal, String accountTitle, String address, String phone) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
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
