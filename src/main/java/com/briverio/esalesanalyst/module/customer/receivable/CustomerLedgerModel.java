/*
 * Carries one table row in one of two forms: a customer (id, name, phone, area) or a ledger entry
 * (ledger id, serial number, date, description, signed amount, comment, ids). Which constructor is
 * used decides which fields hold data; the others keep Java defaults.
 */
package com.briverio.esalesanalyst.module.customer.receivable;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerLedgerModel {
    private int id;
    private String name, phone, area;
    private int idLedger;

    private String serialNo;
    /**
     * Set only by the ledger-entry constructor; in the customer form it stays null, and getDate
     * then throws NullPointerException.
     */
    private ObjectProperty<LocalDate> date;
    private String description;
    /**
     * Signed: the ledger report treats zero or positive as receivable and negative as adjustment.
     */
    private double amount;
    private String comment;
    private String ids;

    public CustomerLedgerModel(int id, String name, String phone, String area) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.area = area;
    }

    public CustomerLedgerModel(int idLedger, String serialNo, LocalDate date, String description, double amount, String comment, String ids) {
        this.idLedger = idLedger;
        this.serialNo = serialNo;
        this.date= new SimpleObjectProperty<>(date);
        this.description= description;
        this.amount= amount;
        this.comment= comment;
        this.ids= ids;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public int getIdLedger() {
        return idLedger;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public String getIds() {
        return ids;
    }
}
