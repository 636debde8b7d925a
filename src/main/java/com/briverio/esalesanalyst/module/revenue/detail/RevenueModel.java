/*
 * Immutable holder for one revenue entry, used as the item type of the revenue TableView that
 * RevenueReport reads row by row. The date is wrapped in an ObjectProperty, but it is only read
 * through getDate(), and no setter or property accessor exists, so all values are fixed at
 * construction.
 */
package com.briverio.esalesanalyst.module.revenue.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class RevenueModel {

    private final int id;
    private final ObjectProperty<LocalDate> date;
    private final String category,description,revenueName,paymentMethod;
   
    private final double amount;

    /**
     * The parameter order (id, date, category, description, amount, revenueName, paymentMethod)
     * differs from the field declaration order, so callers must pass amount fifth.
     */
    public RevenueModel(int id, LocalDate date, String category,
            String description,double amount, String revenueName,
            String paymentMethod) {

        this.id = id;
        this.date = new SimpleObjectProperty(date);
        this.category = category;
        this.description=description;
        this.amount=amount;
        this.revenueName=revenueName;
        this.paymentMethod=paymentMethod;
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
