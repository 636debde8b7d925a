/*
 * Holds one fixed line of the item-return detail table, built once per database row by the detail
 * screen. Every value is final, and the total arrives already computed by the caller. The getter
 * names matter, because the table's columns look values up by property name through them.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseItemReturnOverAllModel {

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
    private final ObjectProperty<LocalDate> expiryDate;

    public PurchaseItemReturnOverAllModel(String barCode, String item, String batchNo, String uom, double purchasePrice, double receiveQTY, double amount, double salesTax, double withholdingTax, double total, LocalDate expiryDate) {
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
        // A null date is accepted and stored as-is, so getExpiryDate returns null for lines
        // without an expiry.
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

    /**
     * The odd capitalisation is load-bearing: the table column asks for property "receiveQTY",
     * which resolves only to this exact getter name.
     */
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
