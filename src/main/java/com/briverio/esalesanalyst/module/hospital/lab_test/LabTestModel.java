/*
 * Holds one row of the lab test table: id, date, name, amount, description and the icon view shown
 * for editing, all in final fields. The date is wrapped in an ObjectProperty, but only its current
 * value is exposed. The report reads that value for its Date column, along with name, amount and
 * description.
 */
package com.briverio.esalesanalyst.module.hospital.lab_test;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class LabTestModel {

    private final int id;
    private final ObjectProperty<LocalDate> date;
    private final String name;
    /**
     * Kept as a double. The English report prints it with String.valueOf, so whole values gain a
     * trailing ".0".
     */
    private final double amount;
    private final String description;
    private final MaterialDesignIconView edit;

    public LabTestModel(int id, LocalDate date, String name, double amount,
            String description, MaterialDesignIconView edit) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.name = name;
        this.amount = amount;
        this.description = description;
        this.edit = edit;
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

    public MaterialDesignIconView getEdit() {
        return edit;
    }

}
