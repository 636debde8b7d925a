/*
 * Immutable holder for one expense category record: its id, category name and description, all
 * fixed at construction and read only through getters.
 */
package com.briverio.esalesanalyst.module.expense.category;

public class ExpenseCategoryModel {

    private final int id;
    private final String addExpensesCategory;
    private final String description;

    /**
     * Arguments are stored as given, with no checks for null or empty values.
     */
    public ExpenseCategoryModel(int id, String addExpensesCategory, String description) {
        this.id = id;
        this.addExpensesCategory = addExpensesCategory;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getAddExpensesCategory() {
        return addExpensesCategory;
    }

    public String getDescription() {
        return description;
    }

}
