/*
 * Immutable row for the returned-items table: six display strings, already formatted by the
 * caller, each read through a getter that a PropertyValueFactory key such as "clmTotal" resolves
 * to.
 */
package com.briverio.esalesanalyst.module.invoice_return.overall;

public class InvoiceReturnOverallModel {

    private final String clmProduct;
    private final String clmQty;
    private final String clmPrice;
    private final String clmTax;
    private final String clmDiscount;
    private final String clmTotal;

    /**
     * The arguments are positional and all String, so swapping two still compiles but shows the
     * values under the wrong headers; the order is product, qty, price, tax, discount, total.
     */
    public InvoiceReturnOverallModel(String clmProduct, String clmQty, String clmPrice, String clmTax, String clmDiscount, String clmTotal) {
        this.clmProduct         = clmProduct;
        this.clmQty             = clmQty;
        this.clmPrice           = clmPrice;
        this.clmTax             = clmTax;
        this.clmDiscount        = clmDiscount;
        this.clmTotal           = clmTotal;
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
