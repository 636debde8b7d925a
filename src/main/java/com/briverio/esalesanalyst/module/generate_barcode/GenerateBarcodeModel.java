/*
 * Holds one table row: the barcode and name read from the database, plus the label-count field,
 * price field and delete icon built for that row. The table binds its columns to these getters, so
 * the controls themselves appear in the cells.
 */
package com.briverio.esalesanalyst.module.generate_barcode;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

public class GenerateBarcodeModel {
    
    private final String barcode, productName;
    /**
     * These are live fields, so report code reading them sees any edits made in the table.
     */
    private final TextField noOfLabel, salePrice;
    private final MaterialDesignIconView action;

    public GenerateBarcodeModel(String barcode, String productName, TextField noOfLabel, TextField salePrice, MaterialDesignIconView action) {
        this.barcode = barcode;
        this.productName = productName;
        this.noOfLabel = noOfLabel;
        this.salePrice = salePrice;
        this.action = action;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public TextField getNoOfLabel() {
        return noOfLabel;
    }

    public TextField getSalePrice() {
        return salePrice;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }
}
