/*
 * Holds one staff member's record as a fixed row for the staff table. The identifier, name,
 * designation, phone, CNIC and address are final fields set once by the constructor. The joining
 * date is wrapped in a JavaFX object property and unwrapped by its getter. StaffReport reads each
 * row through these getters.
 */
package com.briverio.esalesanalyst.module.staff;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class StaffModel {

    private final int id;
    private final String clmname;
    private final String clmDesignation;
    private final String clmphone;
    private final String clmcnic;
    private final String clmAddress;
    /**
     * This field is not final, but no setter or property accessor is exposed, so callers always
     * see the date that was passed to the constructor.
     */
    private ObjectProperty<LocalDate> clmDateJoing;

    public StaffModel(int id, String clmname, String clmDesignation, String clmphone, String clmcnic, String clmAddress, LocalDate clmDateJoing) {
        this.id = id;
        this.clmname = clmname;
        this.clmDesignation = clmDesignation;
        this.clmphone = clmphone;
        this.clmcnic = clmcnic;
        this.clmAddress = clmAddress;
        this.clmDateJoing = new SimpleObjectProperty<>(clmDateJoing);
    }

    public int getId() {
        return id;
    }

    public String getClmname() {
        return clmname;
    }

    public String getClmDesignation() {
        return clmDesignation;
    }

    public String getClmphone() {
        return clmphone;
    }

    public String getClmcnic() {
        return clmcnic;
    }

    public String getClmAddress() {
        return clmAddress;
    }

    /**
     * Unwraps the property, so a null date given to the constructor comes back as null.
     */
    public LocalDate getClmDateJoing() {
        return clmDateJoing.get();
    }

}
