/*
 * Holds one returned item line as fixed values for the overall return table, with the expiry date
 * wrapped in a JavaFX object property and only its value exposed.
 */
package com.briverio.esalesanalyst.module.purchase.item_wise_return.overall;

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
    private ObjectProperty<LocalDate> expiryDate;

    public PurchaseItemReturnOverAllModel(String barCode, String item, String batchNo, String uom, double purchasePrice, double receiveQTY, double amount, LocalDate expiryDate) {
        this.barCode = barCode;
        this.item = item;
        this.batchNo = batchNo;
        this.uom = uom;
        this.purchasePrice = purchasePrice;
        this.receiveQTY = receiveQTY;
        this.amount = amount;
        this.expiryDate = new SimpleObjectProperty<>(expiryDate);
    }

    /**
     * The getter names are what the table's PropertyValueFactory strings resolve to, so renaming
     * one, such as getReceiveQTY, empties its column without any compile error.
     */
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

    /**
     * Returns whatever date the constructor was given, including null.
     */
    public LocalDate getExpiryDate() {
        return expiryDate.get();
    }

}
