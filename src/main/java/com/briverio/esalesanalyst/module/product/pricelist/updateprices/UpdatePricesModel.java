/*
 * Row model for a price-update table. Product identity (id, barcode, name, batch, size) is held as
 * plain values, while the selection checkbox and the five price fields are the live controls
 * themselves. A table can therefore render editable cells per row, and code reading a row sees
 * whatever the user has typed. All fields are final and exposed only through getters.
 */
package com.briverio.esalesanalyst.module.product.pricelist.updateprices;

import com.jfoenix.controls.JFXCheckBox;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

public class UpdatePricesModel {

    private final int id;
    /**
     * The checkbox control itself, not a boolean, so its current selection is read straight from
     * it.
     */
    private final JFXCheckBox status;
    private final ObjectProperty<LocalDate> date;
    private final String barcode;
    private final String productName;
    private final String batchNo;
    /**
     * Prices are held as TextField controls rather than numbers; getText returns current user
     * input, which may be empty or non-numeric.
     */
    private final TextField purchasePrice;
    private final TextField saleItem;
    private final TextField wholesalePrice;
    private final TextField comment;
    private final TextField mrp;
    private final String size;

    public UpdatePricesModel(int id, JFXCheckBox status, LocalDate date, String barcode, String productName,
                             String batchNo, TextField purchasePrice, TextField saleItem, TextField wholesalePrice,
                             TextField comment, TextField mrp, String size) {
        this.id = id;
        this.status = status;
        // The date is wrapped in a SimpleObjectProperty, but only its value is exposed through
        // getDate; there is no property accessor.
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

    public JFXCheckBox getStatus() {
        return status;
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

    public TextField getPurchasePrice() {
        return purchasePrice;
    }

    public TextField getSaleItem() {
        return saleItem;
    }

    public TextField getWholesalePrice() {
        return wholesalePrice;
    }

    public TextField getComment() {
        return comment;
    }

    public TextField getMrp() {
        return mrp;
    }

    public String getSize() {
        return size;
    }
}
