/*
 * Holds one returned line as ready-to-display strings for the detail table. The getter names match
 * the property names that table's PropertyValueFactory lookups resolve.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return.overall;

public class ItemWiseReturnOverallModel {

    /**
     * All fields are final with no setters, so a row keeps the values formatted at load time.
     */
    private final String clmProduct, clmUom, clmBatchNo;
    private final String clmQty, clmBonusQty, clmPrice, clmTax, clmDiscount, clmDiscountInAmt, clmTotal;

    /**
     * Parameters run in table column order. Callers pass numbers already formatted as strings.
     */
    public ItemWiseReturnOverallModel(String clmProduct, String clmUom, String clmBatchNo, String clmQty,
            String clmBonusQty, String clmPrice, String clmTax,
            String clmDiscount, String clmDiscountInAmt, String clmTotal) {
        this.clmProduct = clmProduct;
        this.clmUom = clmUom;
        this.clmBatchNo = clmBatchNo;
        this.clmQty = clmQty;
        this.clmBonusQty = clmBonusQty;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmDiscount = clmDiscount;
        this.clmDiscountInAmt = clmDiscountInAmt;
        this.clmTotal = clmTotal;
    }

    public String getClmProduct() {
        return clmProduct;
    }

    public String getClmUom() {
        return clmUom;
    }

    public String getClmBatchNo() {
        return clmBatchNo;
    }

    public String getClmQty() {
        return clmQty;
    }

    public String getClmBonusQty() {
        return clmBonusQty;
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

    /**
     * The discount-amount column reads this getter through the property name "clmDiscountInAmt".
     */
    public String getClmDiscountInAmt() {
        return clmDiscountInAmt;
    }

    public String getClmTotal() {
        return clmTotal;
    }
}
