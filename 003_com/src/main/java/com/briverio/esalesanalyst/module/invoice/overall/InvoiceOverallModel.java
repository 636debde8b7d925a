package com.briverio.esalesanalyst.module.invoice.overall;

/**
 * Immutable row for the invoice item table. Values arrive already formatted as plain-string
 * numbers. The getter names are what PropertyValueFactory looks up.
 */
public class InvoiceOverallModel {

    private final String clmProduct;
    private final String clmQty;
    private final String clmPrice;
    private final String clmTax;
    private final String clmDiscount;
    private final String clmTotal;

    public InvoiceOverallModel(String clmProduct, String clmQty, String clmPrice, String clmTax, String clmDiscount, String clmTotal) {
        this.clmProduct = clmProduct;
        this.clmQty = clmQty;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmDiscount = clmDiscount;
        this.clmTotal = clmTotal;
    }

    public String getClmProduct() {
        return clmProduct;
    }

    public String getClmQty() {
        return clmQty;
    }

    public String getClmPrice() {
        return clmPrice;
    }

    public String getClmTax() {
        return clmTax;
    }

    public String getClmDiscount() {
        return clmDiscount;
    }

    public String getClmTotal() {
        return clmTotal;
    }
}
