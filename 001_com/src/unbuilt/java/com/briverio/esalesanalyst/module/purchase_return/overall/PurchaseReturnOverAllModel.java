/*
 * Holds one read-only row of a purchase return's detail table, filled from a single query row. The
 * getter names are what the detail view's PropertyValueFactory names resolve to, so renaming one
 * breaks its column.
 */
package com.briverio.esalesanalyst.module.purchase_return.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseReturnOverAllModel
{
    private final String barCode;
    private final String item;
    private final String batchNo;
    private final String uom;
    private final double purchasePrice;
    private final double receiveQTY;
    private final double amount;
    /**
     * Not final and wrapped in an ObjectProperty, unlike the plain fields, but nothing here
     * replaces or sets it after construction.
     */
    private ObjectProperty<LocalDate> expiryDate;

    public PurchaseReturnOverAllModel(String barCode, String item, String batchNo, String uom, double purchasePrice, double receiveQTY, double amount, LocalDate expiryDate)
    {
        this.barCode = barCode;
        this.item = item;
        this.batchNo = batchNo;
        this.uom = uom;
        this.purchasePrice = purchasePrice;
        this.receiveQTY = receiveQTY;
        this.amount = amount;
        this.expiryDate = new SimpleObjectProperty<>(expiryDate);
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

    /**
     * Unwraps the property, so the result is null whenever the constructor was given a null date.
     */
    public LocalDate getExpiryDate() {
        return expiryDate.get();
    }
}
