/*
 * Holds one cash register row: its id, date, description and payment in and out amounts, all set
 * once in the constructor.
 */
package com.briverio.esalesanalyst.module.cash;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CashRegisterModel {
    
    private final int id;
    /**
     * Wrapped in an ObjectProperty, but only the plain value is exposed through getDate, and no
     * setter is shown.
     */
    private ObjectProperty<LocalDate> date;
    private final String description;
    private final double paymentIn;
    private final double paymentOut;

    public CashRegisterModel(int id, LocalDate date, String description, double paymentIn, double paymentOut) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.description = description;
        this.paymentIn = paymentIn;
        this.paymentOut = paymentOut;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }
    
    public String getDescription() {
        return description;
    }

    public double getPaymentIn() {
        return paymentIn;
    }

    public double getPaymentOut() {
        return paymentOut;
    }
}
