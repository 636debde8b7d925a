/*
 * Holds one expense row for the expense table and its PDF report: id, date, category, description,
 * amount, a money text and a payment method, all set once in the constructor.
 */
package com.briverio.esalesanalyst.module.expense;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ExpenseModel {

    private final int id;
    /**
     * The only non-final field; the date is wrapped in an ObjectProperty but only its current
     * value is exposed, through getDate.
     */
    private ObjectProperty<LocalDate> date;
    private final String category;
    private final String description;
    private final double amount;
    private final String money;
    private final String paymentMethod;

    public ExpenseModel(int id, LocalDate date, String category, String description, double amount, String money, String paymentMethod) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.category = category;
        this.description = description;
        this.amount = amount;
        this.money = money;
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

    /**
     * ExpenseReport prints this value in its Expense By column.
     */
    public String getMoney() {
        return money;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
