/*
 * Holds one product row for the assign-products insert table: fixed serial number, id and
 * descriptive text fields, plus a JFXCheckBox. The checkbox is the only live state, and isSelected
 * and isNotSelected read it at call time so their results follow later clicks.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier.insert;

import com.jfoenix.controls.JFXCheckBox;

public class AssignProductInsertModel {
    private final int srNo;
    private final int id;
    private final String barcode;
    private final String productName;
    private final String companyName;
    private final String category;
    private final String subCategory;
    /**
     * Selection is never copied into a field. Both selection methods query this checkbox on each
     * call, so a null checkbox would throw NullPointerException there.
     */
    private final JFXCheckBox chkSelectAll;
    

    public AssignProductInsertModel(int srNo, int id, String barcode, String productName, String companyName, String category, String subCategory, JFXCheckBox chkSelectAll) {
        this.srNo = srNo;
        this.id = id;
        this.barcode = barcode;
        this.productName = productName;
        this.companyName = companyName;
        this.category = category;
        this.subCategory = subCategory;
        this.chkSelectAll = chkSelectAll;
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

    public JFXCheckBox getChkSelectAll() {
        return chkSelectAll;
    }

    public boolean isSelected() {
        return chkSelectAll.isSelected(); 
    }

    /**
     * Exact negation of isSelected, read from the same checkbox.
     */
    public boolean isNotSelected() {

        return !chkSelectAll.isSelected();
    }

}
