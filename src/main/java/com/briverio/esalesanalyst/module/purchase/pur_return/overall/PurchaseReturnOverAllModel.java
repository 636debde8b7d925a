/*
 * Immutable row value for the purchase-return detail table. Each instance holds one return line's
 * text fields, price, quantity, amount, the two tax percentages, a total already computed by the
 * caller, and an expiry date. The getter names are what the PropertyValueFactory strings in the
 * detail view resolve against, so renaming a getter empties its column.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseReturnOverAllModel {
    
    private final String barCode;
    private final String item;
    private final String batchNo;
    private final String uom;
    private final double purchasePrice;
    private final double receiveQTY;
    private final double amount;
    private final double salesTax;
    private final double withholdingTax;
    private final double total;
    /**
     * The only field wrapped in a property: the constructor boxes whatever date it is given, null
     * included, and getExpiryDate unwraps it, so callers receive a plain LocalDate.
     */
    private final ObjectProperty<LocalDate> expiryDate;
    
    public PurchaseReturnOverAllModel(String barCode, String item, String batchNo, String uom, double purchasePrice, double receiveQTY, double amount, double salesTax, double withholdingTax, double total, LocalDate expiryDate) {
        
        this.barCode = barCode;
        this.item = item;
        this.batchNo = batchNo;
        this.uom = uom;
        this.purchasePrice = purchasePrice;
        this.receiveQTY = receiveQTY;
        this.amount = amount;
        this.salesTax = salesTax;
        this.withholdingTax = withholdingTax;
        this.total = total;
        this.expiryDate = new SimpleObjectProperty(expiryDate);
    }

    public String getBarCode() {
        return barCode;
    }

    public String getItem() {
        return item;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getUom() {
        return uom;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getReceiveQTY() {
        return receiveQTY;
    }

    public double getAmount() {
        return amount;
    }

    public double getSalesTax() {
        return salesTax;
    }

    public double getWithholdingTax() {
        return withholdingTax;
    }

    public double getTotal() {
        return total;
    }

    public LocalDate getExpiryDate() {
        return expiryDate.get();
    }  
}
