/*
 * Holds one read-only row of price-list data for display, with prices stored as doubles and the
 * pack size kept as text.
 */
package com.briverio.esalesanalyst.module.product.pricelist;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PriceListModel {

    private final int id;
    /**
     * The date is wrapped in an ObjectProperty, but only its current value is exposed through
     * getDate.
     */
    private final ObjectProperty<LocalDate> date;
    private final String barcode;
    private final String productName;
    private final String batchNo;
    private final double purchasePrice;
    private final double saleItem;
    private final double wholesalePrice;
    /**
     * The comment is stored as a number, which matches the numeric validation and per-unit
     * division applied to it on the edit form.
     */
    private final double comment;
    private final double mrp;
    private final String size;

    /**
     * The barcode comes before productName in the parameter list even though the assignments run
     * in the other order, so callers must pass them by position.
     */
    public PriceListModel(int id, LocalDate date, String barcode, String productName, String batchNo,
            double purchasePrice, double saleItem, double wholesalePrice, double comment, double mrp, String size) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.productName = productName;
        this.barcode = barcode;
        this.batchNo = batchNo;
        this.purchasePrice = purchasePrice;
        this.saleItem = saleItem;
        this.wholesalePrice = wholesalePrice;
        this.comment = comment;
        this.mrp = mrp;
        this.size = size;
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

    /**
     * This is the sale price per item, loaded into the sales_price column that the edit form
     * updates.
     */
    public double getSaleItem() {
        return saleItem;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public double getComment() {
        return comment;
    }

    public double getMrp() {
        return mrp;
    }

    public String getSize() {
        return size;
    }
}
