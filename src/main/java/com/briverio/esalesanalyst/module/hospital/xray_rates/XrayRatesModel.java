/*
 * Immutable row built from one tbl_xray_rates record. All five values are set in the constructor
 * and read only through the getters.
 */
package com.briverio.esalesanalyst.module.hospital.xray_rates;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * One row of the x-ray rates table (tbl_xray_rates); every field is fixed at construction.
 */
public class XrayRatesModel {

    private final int id;
    /**
     * The date is wrapped in an ObjectProperty, but only its current value is exposed through
     * getDate, and nothing here changes it.
     */
    private final ObjectProperty<LocalDate> date;
    private final String name;
    private final double amount;
    private final String description;

    public XrayRatesModel(int id, LocalDate date, String name, double amount, String description) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.name = name;
        this.amount = amount;
        this.description = description;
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

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

}
