/*
 * Holds one price-list row for display in a JavaFX table and for PDF export; PriceListReports
 * reads its getters row by row to fill the seven report columns. Every field except the date is
 * final and set once in the constructor, and there are no setters, so a row's values do not change
 * after creation.
 */
package com.briverio.esalesanalyst.module.pricelist;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * No equals or hashCode is defined, so two rows with identical values still compare as different
 * objects.
 */
public class PriceListModel {

    private final int id;
    /**
     * The constructor always replaces this null initializer with a new property, so getDate never
     * dereferences null; it returns null only when null was passed in.
     */
    private ObjectProperty<LocalDate> date = null;
    private final String barcode;
    private final String productName;
    private final String batchNo;
    private final double purchasePrice;
    private final double saleItem;
    private final double wholesalePrice;
    private final String comment;

    public PriceListModel(int id, LocalDate date, String barcode, String productName,
                          String batchNo, double purchasePrice, double saleItem, double wholesalePrice, String comment) {
        this.id = id;
        this.date = new SimpleObjectProperty(date);
        this.productName = productName;
        this.barcode = barcode;
        this.batchNo = batchNo;
        this.purchasePrice = purchasePrice;
        this.saleItem = saleItem;
        this.wholesalePrice = wholesalePrice;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getSaleItem() {
        return saleItem;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public String getComment() {
        return comment;
    }

}
