/*
 * Immutable item row for an order, with barcode, product name, unit, purchase price and quantity
 * fixed in the constructor.
 */
package com.briverio.esalesanalyst.module.order.overall;

public class OrderOverAllModel {

    private final String barcode;
    private final String productName;
    private final String uom;
    private final double purPrice;
    /**
     * The detail report prints the product name, unit and this quantity; it does not read the
     * barcode or purchase price.
     */
    private final double qty;

    public OrderOverAllModel(String barcode, String productName, String uom, double purPrice, double qty) {
        this.barcode = barcode;
        this.productName = productName;
        this.uom = uom;
        this.purPrice = purPrice;
        this.qty = qty;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getUom() {
        return uom;
    }

    public double getPurPrice() {
        return purPrice;
    }

    public double getQty() {
        return qty;
    }

}
