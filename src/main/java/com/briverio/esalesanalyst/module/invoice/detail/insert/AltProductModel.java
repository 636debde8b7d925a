/*
 * Immutable row for the alternative-product table, holding one product's id, name, barcode,
 * description link, available quantity, company and sale rate. All values are fixed at
 * construction and read back through getters. The table's cell value factories find these getters
 * by property name, so renaming a getter leaves its column empty.
 */
package com.briverio.esalesanalyst.module.invoice.detail.insert;

import javafx.scene.control.Hyperlink;

public class AltProductModel {

    private final int id;
    private final String productName;
    private final String barcode;
    /**
     * This holds a live Hyperlink control rather than plain text, so the description cell shows a
     * link whose click action is set by the code that builds the row.
     */
    private final Hyperlink description;
    private final double availQuantity;
    private final String companyName;
    private final double saleRate;


    public AltProductModel(int id, String productName, String barcode, Hyperlink description, double availQuantity,
                           String companyName, double saleRate) {
        this.id = id;
        this.productName = productName;
        this.barcode = barcode;
        this.description = description;
        this.availQuantity = availQuantity;
        this.companyName = companyName;
        this.saleRate = saleRate;
    }

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public Hyperlink getDescription() {
        return description;
    }

    public double getAvailQuantity() {
        return availQuantity;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getSaleRate() {
        return saleRate;
    }
}
