package com.briverio.esalesanalyst.module.revenue.category;

/**
 * Immutable row for one revenue category: id, name and description as passed to the constructor.
 */
public class RevenueCategoryModel {

    private final int id;
    private final String categoryName;
    private final String description;

    public RevenueCategoryModel(int id, String categoryName, String description) {
        this.id = id;
        this.categoryName = categoryName;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    /**
     * "categoryName" and "description" in the detail table's value factories resolve to these
     * getters.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

}
