/*
 * Immutable row that holds one invoice line's values as preformatted strings for the item table.
 * The table's property value factories read the product, qty, price, tax, discount and total
 * getters by name. The detail view fills the row from one query row, passing null for the slots it
 * does not select.
 */
package com.briverio.esalesanalyst.module.invoice.detail.overall;

public class InvoiceOverallModel {

    private final String clmProduct;
    private final String clmUom;
    private final String clmBatchNo;
    private final String clmQty;
    private final String clmBonusQty;
    private final String clmPrice;
    private final String clmTax;
    private final String clmDiscount;
    private final String clmDiscountInAmt;
    private final String clmTotal;

    /**
     * Unit, batch number and bonus qty have no getters, so no column can bind to them by name;
     * they are stored only.
     */
    public InvoiceOverallModel(String clmProduct, String clmUom, String clmBatchNo, String clmQty, String clmBonusQty,
            String clmPrice, String clmTax, String clmDiscount, String clmDiscountInAmt, String clmTotal) {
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

    /**
     * Rows built by the detail view carry null in this slot, so this returns null for them.
     */
    public String getClmDiscountInAmt() {
        return clmDiscountInAmt;
    }

    public String getClmTotal() {
        return clmTotal;
    }
}
