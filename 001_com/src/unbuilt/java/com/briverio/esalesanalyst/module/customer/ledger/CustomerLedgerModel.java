/*
 * Serves two kinds of ledger rows through one class: the four-argument constructor fills a
 * customer summary (id, name, phone, area), and the seven-argument one fills a single ledger
 * entry. Fields that belong to the other constructor keep Java defaults, zero for numbers and null
 * for references. The class has getters only, so each row is fixed after construction.
 */
package com.briverio.esalesanalyst.module.customer.ledger;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerLedgerModel {

    private int id;
    private String name;
    private String phone;
    private String area;
    private int idLedger;
    private String serialNo;
    private ObjectProperty<LocalDate> date;
    private String description;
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
        this.date = new SimpleObjectProperty<>(date);
        this.description = description;
        this.amount = amount;
        this.comment = comment;
        this.ids = ids;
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

    /**
     * Valid only on entry rows; on a summary row the date property was never created, so this call
     * throws NullPointerException.
     */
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
