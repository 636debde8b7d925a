/*
 * Immutable row for the order-detail table that holds the product name, quantity, unit price and
 * line total as preformatted strings. The table's property value factories read each value by name
 * through these getters.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order.overall;

public class OnlineOrderOverallModel {
    private final String clmProduct, clmQty, clmPrice, clmTotal;


    public OnlineOrderOverallModel(String clmProduct, String clmQty, String clmPrice, String clmTotal) {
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
