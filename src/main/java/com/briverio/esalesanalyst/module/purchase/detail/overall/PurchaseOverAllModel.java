/*
 * Holds one purchase line for the overall-detail table: barcode, product name, batch, unit, price,
 * received quantity, amount and expiry date, all fixed at construction. The table reads each value
 * through the getter matching the name given to its PropertyValueFactory.
 */
package com.briverio.esalesanalyst.module.purchase.detail.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseOverAllModel {
    
    private final String barCode;
    private final String item;
    private final String batchNo;
    private final String uom;
    private final double purchasePrice;
    private final double receiveQTY;
    private final double amount;
    private ObjectProperty<LocalDate> expiryDate;
    
    public PurchaseOverAllModel(String barCode, String item, String batchNo, String uom, double purchasePrice, double receiveQTY, double amount, LocalDate expiryDate) {
        this.barCode = barCode;
        this.item = item;
        this.batchNo = batchNo;
        this.uom = uom;
        this.purchasePrice = purchasePrice;
        this.receiveQTY = receiveQTY;
        this.amount = amount;
        // The date is wrapped in a property but exposed only through getExpiryDate, so cells read
        // the plain value; a null date is stored as is.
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

    public LocalDate getExpiryDate() {
        return expiryDate.get();
    }
}
