/*
 * Holds one supplier's outstanding-balance row for a JavaFX table. Values are fixed at
 * construction and handed out by getters, and the two dates are wrapped in object properties whose
 * getters unwrap them to plain LocalDate values.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierOutstandingModel {

    private final String supplierName;
    private final int totalPurchase;
    private final double purchaseAmountPay;
    private final double purchaseAmountRem;
    private final double receivableAmount;
    /**
     * The date is kept in a SimpleObjectProperty, but the class exposes only its current value and
     * not the property itself, so callers cannot bind to it or change it.
     */
    private ObjectProperty<LocalDate> lastPurchaseDate;
    private ObjectProperty<LocalDate> lastAdjustmentDate;

    /**
     * The parameter order differs from the field order: both dates come before receivableAmount,
     * so callers must pass receivableAmount last.
     */
    public SupplierOutstandingModel(String supplierName, int totalPurchase, double purchaseAmountPay, double purchaseAmountRem, LocalDate lastPurchaseDate, LocalDate lastAdjustmentDate, double receivableAmount) {
        this.supplierName = supplierName;
        this.totalPurchase = totalPurchase;
        this.purchaseAmountPay = purchaseAmountPay;
        this.purchaseAmountRem = purchaseAmountRem;
        this.lastPurchaseDate = new SimpleObjectProperty<>(lastPurchaseDate);
        this.lastAdjustmentDate = new SimpleObjectProperty<>(lastAdjustmentDate);
        this.receivableAmount = receivableAmount;
    }

    /**
     * @return the supplierName
     */
    public String getSupplierName() {
        return supplierName;
    }

    /**
     * @return the totalPurchase
     */
    public int getTotalPurchase() {
        return totalPurchase;
    }

    /**
     * @return the purchaseAmountPay
     */
    public double getPurchaseAmountPay() {
        return purchaseAmountPay;
    }

    /**
     * @return the purchaseAmountRem
     */
    public double getPurchaseAmountRem() {
        return purchaseAmountRem;
    }

    /**
     * @return the lastPurchaseDate
     */
    public LocalDate getLastPurchaseDate() {
        // Returns whatever date was given to the constructor, including null if null was passed.
        return lastPurchaseDate.get();
    }

    /**
     * @return the lastAdjustmentDate
     */
    public LocalDate getLastAdjustmentDate() {
        return lastAdjustmentDate.get();
    }

    /**
     * @return the receivableAmount
     */
    public double getReceivableAmount() {
        return receivableAmount;
    }

}
