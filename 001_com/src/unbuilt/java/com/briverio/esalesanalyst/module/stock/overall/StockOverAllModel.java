/*
 * Holds one row of stock data (batch, purchase price, quantity, total, dates, stock type,
 * description) for a JavaFX table, and the product-wise PDF report reads each row only through the
 * getters. Every field is set once in the constructor. The two dates are kept in object properties
 * but are only ever exposed as plain LocalDate values.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class StockOverAllModel {

    private final int id;
    /**
     * The date is wrapped in a property, but no property accessor exists, so callers only see the
     * value through getDate.
     */
    private ObjectProperty<LocalDate> date;
    private final String batchNo;
    private final double purchasePrice;
    private final double qty;
    /**
     * This is stored exactly as passed in; the constructor does not derive it from purchase price
     * times quantity.
     */
    private final double totalPurchase;
    private ObjectProperty<LocalDate> expiryDate;
    private final String stockType;
    private final String description;

    public StockOverAllModel(int id, LocalDate date, String batchNo, double purchasePrice, double qty,
            double totalPurchase, LocalDate expiryDate, String stockType, String description) {
        this.id = id;
        this.date = new SimpleObjectProperty(date);
        this.batchNo = batchNo;
        this.purchasePrice = purchasePrice;
        this.qty = qty;
        this.totalPurchase = totalPurchase;
        this.expiryDate = new SimpleObjectProperty(expiryDate);
        this.stockType = stockType;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getBatchNo() {
        return batchNo;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getQty() {
        return qty;
    }

    public double getTotalPurchase() {
        return totalPurchase;
    }

    public LocalDate getExpiryDate() {
        return expiryDate.get();
    }

    public String getStockType() {
        return stockType;
    }

    public String getDescription() {
        return description;
    }

}
