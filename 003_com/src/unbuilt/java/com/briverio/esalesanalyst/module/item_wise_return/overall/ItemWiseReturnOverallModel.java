/*
 * Holds one read-only table row of preformatted strings (product, qty, price, tax, discount,
 * total) built by the detail panel's item query. The getter names must stay in step with the
 * `PropertyValueFactory` names, which resolve `"clmX"` to `getClmX`.
 */
package com.briverio.esalesanalyst.module.item_wise_return.overall;

public class ItemWiseReturnOverallModel {
	
	private final String clmProduct;
	private final String clmQty;
	private final String clmPrice;
	private final String clmTax;
	private final String clmDiscount;
	private final String clmTotal;

	/**
	 * Parameter order is product, qty, price, tax, discount, total; all six are already formatted
	 * text.
	 */
	public ItemWiseReturnOverallModel(String clmProduct, String clmQty, String clmPrice, String clmTax,
			String clmDiscount, String clmTotal) {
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
