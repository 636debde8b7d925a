/*
 * Carries one supplier's outstanding-balance summary as immutable values for the outstanding table
 * and its report. The report prints purchaseAmountPay under the purchase amount heading,
 * purchaseAmountRem under payable and receivableAmount under receivable, and sums all three into
 * its totals row.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierOutstandingModel {
    private final String supplierName;
    /**
     * Holds a count rather than an amount; the report prints it with String.valueOf in the
     * number-of-purchases column.
     */
    private final int totalPurchase;
    private final double purchaseAmountPay;
    private final double purchaseAmountRem;
    /**
     * Both dates sit in ObjectProperty wrappers with no exposed property accessors. The getters
     * return the stored LocalDate, which the report formats through SQL.getDateFormat.
     */
    private final ObjectProperty<LocalDate> lastPurchaseDate;
    private final ObjectProperty<LocalDate> lastAdjustmentDate;
    private final double receivableAmount;

        public SupplierOutstandingModel(String supplierName, int totalPurchase, double purchaseAmountPay
            , double purchaseAmountRem, LocalDate lastPurchaseDate, LocalDate lastAdjustmentDate
            , double receivableAmount) {
        this.supplierName = supplierName;
        this.totalPurchase = totalPurchase;
        this.purchaseAmountPay = purchaseAmountPay;
        this.purchaseAmountRem = purchaseAmountRem;
        this.lastPurchaseDate = new SimpleObjectProperty<>(lastPurchaseDate);
        this.lastAdjustmentDate = new SimpleObjectProperty<>(lastAdjustmentDate);
        this.receivableAmount = receivableAmount;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getTotalPurchase() {
        return totalPurchase;
    }

    public double getPurchaseAmountPay() {
        return purchaseAmountPay;
    }

    public double getPurchaseAmountRem() {
        return purchaseAmountRem;
    }

    public LocalDate getLastPurchaseDate() {
        return lastPurchaseDate.get();
    }

    public LocalDate getLastAdjustmentDate() {
        return lastAdjustmentDate.get();
    }

    public double getReceivableAmount() {
        return receivableAmount;
    }


}
