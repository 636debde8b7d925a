/*
 * Holds one revenue record whose values are set once in the constructor and then only read through
 * getters. RevenueReport reads the date, category, description and amount of each instance to fill
 * one PDF row.
 */
package com.briverio.esalesanalyst.module.revenue;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class RevenueModel {
    
    private final int id;
    /**
     * Only the date is wrapped in a JavaFX property, built in the constructor from the passed
     * LocalDate. getDate unwraps it, so a null date gives a property holding null and getDate then
     * returns null.
     */
    private ObjectProperty<LocalDate> date;
    private final String category;
    private final String description;
    private final double amount;
    private final String revenueName;
    private final String paymentMethod;
    
    public RevenueModel(int id,LocalDate date, String category, String description, double amount, String revenueName, String paymentMethod) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.category= category;
        this.description = description;
        this.amount = amount;
        this.revenueName = revenueName;
        this.paymentMethod = paymentMethod;
    }
    
    public int getId() { 
        return id; 
    }
    
    public LocalDate getDate() {
        return date.get();
    }
    
    public String getCategory() { 
        return category; 
    }
    
    public String getDescription() { 
        return description; 
    }
    
    public double getAmount() { 
        return amount; 
    }
    
    public String getRevenueName() { 
        return revenueName; 
    }
    
    public String getPaymentMethod() { 
        return paymentMethod; 
    }
}
