/*
 * Holds one row of the product-wise stock table: entry date, batch number, purchase price,
 * quantity, total purchase value, expiry date, stock type, description, and an ids string next to
 * the numeric id. The constructor fixes every value, and the getters read them back. The two dates
 * are kept in JavaFX object properties, and their getters return the wrapped value.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class StockOverAllModel {

    private final int id;
    /**
     * Wrapped in a property, but the getter below is its only reader, and nothing in this class
     * sets it after construction.
     */
    private final ObjectProperty<LocalDate>date;
    private final String batchNo;
    private final double purchasePrice;
    private final double qty;
    private final double totalPurchase;
    private final ObjectProperty<LocalDate>expiryDate;
    private final String stockType;
    private final String description;
    private final String ids;

    public StockOverAllModel(int id, LocalDate date, String batchNo, double purchasePrice, double qty, double totalPurchase, LocalDate expiryDate, String stockType, String description, String ids) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.batchNo = batchNo;
        this.purchasePrice = purchasePrice;
        this.qty = qty;
        this.totalPurchase = totalPurchase;
        this.expiryDate = new SimpleObjectProperty<>(expiryDate);
        this.stockType = stockType;
        this.description = description;
        this.ids = ids;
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

    public String getIds() {
        return ids;
    }
}
