/*
 * Holds one read-only line of a memorized invoice as preformatted text. Its getter names are what
 * the detail table's PropertyValueFactory entries resolve, so renaming a getter breaks that
 * column.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.overall;

public class MemorizedOverallModel {

    private final String clmProduct;
    private final String clmQty;
    private final String clmPrice;
    private final String clmTotal;

    public MemorizedOverallModel(String clmProduct, String clmQty, String clmPrice, String clmTotal) {
        this.clmProduct = clmProduct;
        this.clmQty = clmQty;
        this.clmPrice = clmPrice;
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

    public String getClmTotal() {
        return clmTotal;
    }
}
