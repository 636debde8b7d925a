/*
 * Immutable holder for one sub-category row: its id, name and description are set once in the
 * constructor and read back through getters.
 */
package com.briverio.esalesanalyst.module.category.sub;

public class SubCategoryModel {

    private final int id;
    private final String subCategory;
    private final String description;

    public SubCategoryModel(int id, String subCategory, String description) {
        this.id = id;
        this.subCategory = subCategory;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getDescription() {
        return description;
    }

}
