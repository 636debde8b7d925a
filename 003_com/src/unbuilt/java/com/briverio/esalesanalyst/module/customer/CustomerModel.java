/*
 * Holds one customer record, such as a table row, with identity, contact, area and money fields.
 * Every field except date is final, and only getters are offered, so a built instance keeps its
 * values. The date is stored inside a JavaFX ObjectProperty but is exposed only as a plain
 * LocalDate through getDate.
 */
package com.briverio.esalesanalyst.module.customer;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerModel {

    private final int id;
    /**
     * Wrapped in a property instead of a final LocalDate; with no setter and no property accessor,
     * only getDate reads it.
     */
    private ObjectProperty<LocalDate> date;
    private final String name;
    private final String phone;
    private final String address;
    private final String cnic;
    private final String email;
    private final String area;
    private final String description;
    /**
     * The three money values are stored exactly as passed, with no range or sign checks.
     */
    private final double discount;
    private final double openingBalance;
    private final double creditLimit;

    public CustomerModel(int id, LocalDate date, String name, String phone, String address, String cnic,
            String email,String area, String description, double discount, double openingBalance, double creditLimit) {
        this.id = id;
        // A null date is accepted here, in which case getDate returns null.
        this.date = new SimpleObjectProperty<>(date);
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.cnic = cnic;
        this.email = email;
        this.area=area;
        this.description = description;
        this.discount = discount;
        this.openingBalance = openingBalance;
        this.creditLimit = creditLimit;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the current value held by the property, not the property itself.
     */
    public LocalDate getDate() {
        return date.get();
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCnic() {
        return cnic;
    }

    public String getEmail() {
        return email;
    }

    public String getArea() {
        return area;
    }

    public String getDescription() {
        return description;
    }

    public double getDiscount() {
        return discount;
    }

    public double getOpeningBalance() {
        return openingBalance;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

}
