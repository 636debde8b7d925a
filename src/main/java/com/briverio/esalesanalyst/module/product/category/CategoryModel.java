/*
 * Immutable value holder for one category record: the id, the name, a flat discount value and a
 * description are set once by the constructor and read back through getters, with no validation or
 * computation.
 */
package com.briverio.esalesanalyst.module.product.category;

public class CategoryModel {

    private final int id;
    private final String categoryName;
    private final double flatDiscountPer;
    private final String description;

    public CategoryModel(int id, String categoryName, double flatDiscountPer, String description) {
        this.id = id;
        this.categoryName = categoryName;
        this.flatDiscountPer = flatDiscountPer;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getFlatDiscountPer() {
        return flatDiscountPer;
    }

    public String getDescription() {
        return description;
    }

}
