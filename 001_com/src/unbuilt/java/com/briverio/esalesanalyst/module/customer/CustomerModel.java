/*
 * Holds one customer's details as read-only values for tables and for reports such as the
 * customer-list PDF, which reads the name, phone and address. The constructor sets every field
 * once, and the class exposes only getters. The date is wrapped in a JavaFX object property, but
 * getDate unwraps it and there is no setter or property accessor, so the date cannot change
 * through this class after construction.
 */
package com.briverio.esalesanalyst.module.customer;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerModel {

    private final int id;
    /**
     * The only non-final field; a null date passed in is stored as a property holding null, and
     * getDate returns null for it.
     */
    private ObjectProperty<LocalDate> date;
    private final String name;
    private final String phone;
    private final String address;
    private final String cnic;
    private final String email;
    private final String area;
    private final String description;
    private final double discount;
    private final double openingBalance;

    public CustomerModel(int id, LocalDate date, String name, String phone, String address, String cnic, String email, String area, String description, double discount, double openingBalance) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.cnic = cnic;
        this.email = email;
        this.area = area;
        this.description = description;
        this.discount = discount;
        this.openingBalance = openingBalance;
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
}
