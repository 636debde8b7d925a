/*
 * Holds one expense row as listed in the expense table and read back by ExpenseReport when it
 * prints. Every value is fixed at construction; only the date is wrapped in an ObjectProperty,
 * which getDate unwraps.
 */
package com.briverio.esalesanalyst.module.expense.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ExpenseModel {

    private final int id;
    private final ObjectProperty<LocalDate> date;
    private final String category;
    private final String description;
    private final double amount;

    /**
     * ExpenseReport prints this value under the expense_by column, not under a money heading.
     */
    private final String money;
    private final String paymentMethod;

    /**
     * The amount stays a raw double here; ExpenseReport formats it for display.
     */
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
        return this.id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getCategory() {
        return this.category;
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return this.amount;
    }

    public String getMoney() {
        return money;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

}
