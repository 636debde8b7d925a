/*
 * Holds one product record as immutable values with a checkbox control and a Material Design icon
 * view; all are set once in the constructor and read back only through getters, so each model
 * carries live UI nodes alongside its data.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXCheckBox;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

public class StoreInsertModel
{
    private final int srNo;
    private final int id;
    private final String barcode;
    private final String productName;
    private final String companyName;
    private final String category;
    private final String subCategory;
    
    /**
     * These fields hold JavaFX nodes, not plain values; a node has at most one parent in the scene
     * graph, so showing one instance in two places moves it.
     */
    private final JFXCheckBox chkSelectAll;
    private final MaterialDesignIconView iconImage;
    
    /**
     * Arguments are stored as given with no null checks or validation, so a null reaches the
     * matching getter unchanged.
     */
    public StoreInsertModel(int srNo, int id, String barcode, String productName, String companyName, String category, String subCategory, JFXCheckBox chkSelectAll, MaterialDesignIconView iconImage)
    {
        this.srNo = srNo;
        this.id = id;
        this.barcode = barcode;
        this.productName = productName;
        this.companyName = companyName;
        this.category = category;
        this.subCategory = subCategory;
        this.chkSelectAll = chkSelectAll;
        this.iconImage = iconImage;
    }

    public int getSrNo()
    {
        return srNo;
    }

    public int getId()
    {
        return id;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public String getProductName()
    {
        return productName;
    }
    
    public String getCompanyName()
    {
        return companyName;
    }
    
    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    /**
     * Returns the same control instance on every call, so a change made through it, such as its
     * selection, is seen by every caller.
     */
    public JFXCheckBox getChkSelectAll()
    {
        return chkSelectAll;
    }

    public MaterialDesignIconView getIconImage()
    {
        return iconImage;
    }
}
