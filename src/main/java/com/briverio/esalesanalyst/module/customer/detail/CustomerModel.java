/*
 * Holds one customer's record as a read-only row for the customer detail table and its PDF report,
 * which reads only the name, phone and address. Every field is final and set once in the
 * constructor, and the class has no setters. The date is kept in an ObjectProperty, but only its
 * plain LocalDate value is exposed.
 */
package com.briverio.esalesanalyst.module.customer.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Instances never change after construction, so a changed customer needs a new row object.
 */
public class CustomerModel {

    private final int id;
    /**
     * Wrapped in a property, yet no accessor returns the property, so outside code can read the
     * date but cannot bind to it or change it.
     */
    private final ObjectProperty<LocalDate> date;
    private final String name;
    private final String phone;
    private final String address;
    private final String cnic;
    private final String email;
    private final String area;
    private final String description;
    private final double discount;
    private final double openingBalance;
    private final double creditLimit;
    private final String regStatus;
    private final String province;
    private final String license;
    private final String expiry;

    /**
     * Sixteen positional arguments. The three consecutive doubles (discount, openingBalance,
     * creditLimit) and the runs of Strings compile even when swapped, so callers must match this
     * exact order.
     */
    public CustomerModel(int id, LocalDate date, String name, String phone, String address,
            String cnic, String email, String area, String description, double discount,
            double openingBalance, double creditLimit, String regStatus, String province, String license, String expiry) {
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
        this.creditLimit = creditLimit;
        this.regStatus = regStatus;
        this.province = province;
        this.license = license;
        this.expiry = expiry;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the wrapped value, which is null when the constructor was given a null date.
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

    public String getRegStatus() {
        return regStatus;
    }

    public String getProvince() {
        return province;
    }

    public String getLicense() {
        return license;
    }

    public String getExpiry() {
        return expiry;
    }
}
