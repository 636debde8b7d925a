/*
 * Immutable holder for one sub-category's id, subCategory value and description; all fields are
 * final, set once in the constructor and read through getters only.
 */
package com.briverio.esalesanalyst.module.product.category.sub;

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
