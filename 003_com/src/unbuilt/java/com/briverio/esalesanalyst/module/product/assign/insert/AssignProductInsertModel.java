/*
 * Holds one row of an assign-product table as fixed values: serial number, id, product text fields
 * and a check box. Every field is final and set only in the constructor, so a row cannot change
 * after it is built.
 */
package com.briverio.esalesanalyst.module.product.assign.insert;

import com.jfoenix.controls.JFXCheckBox;

public class AssignProductInsertModel {

    private final int srNo, id;
    private final String barcode, productName, companyName, category, subCategory;
    /**
     * Each row carries its own check-box control, so the selection state lives in the control and
     * not in this model.
     */
    private final JFXCheckBox chboxSelectAll;

    
    public AssignProductInsertModel(int srNo, int id, String barcode, String productName,String companyName, String category, String subCategory, JFXCheckBox chboxSelectAll) {
        this.srNo = srNo;
        this.id = id;
        this.barcode = barcode;
        this.productName = productName;
        this.companyName = companyName;
        this.category = category;
        this.subCategory = subCategory;
        this.chboxSelectAll = chboxSelectAll;
    }

    public int getSrNo() {
        return srNo;
    }

    public int getId() {
        return id;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public JFXCheckBox getChboxSelectAll() {
        return chboxSelectAll;
    }
    
    
}
