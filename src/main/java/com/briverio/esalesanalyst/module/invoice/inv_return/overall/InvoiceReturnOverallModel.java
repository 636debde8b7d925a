/*
 * Holds one item row of an invoice-return table as ten preformatted strings fixed at construction.
 * Its getters are what the detail screen's PropertyValueFactory bindings resolve, so each getter
 * name must keep matching its column's property name.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return.overall;

public class InvoiceReturnOverallModel {

    private final String clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty, clmPrice, clmTax, clmDiscount, clmDiscountInAmt, clmTotal;

    /**
     * Arguments are positional and all String, so swapping two, such as price and tax, still
     * compiles but shows values under the wrong columns.
     */
    public InvoiceReturnOverallModel(String clmProduct, String clmUom, String clmBatchNo, String clmQty, String clmBonusQty, String clmPrice, String clmTax, String clmDiscount, String clmDiscountInAmt, String clmTotal) {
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

    public String getClmDiscountInAmt() {
        return clmDiscountInAmt;
    }

    public String getClmTotal() {
        return clmTotal;
    }

}
