package com.briverio.esalesanalyst.module.purchase;

import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

/**
 * One editable purchase-entry row: the table row holds live controls rather than plain values, so
 * reading a getter returns whatever the user has typed so far. Only productId and totalQty are
 * fixed when the row is built.
 */
public class PurchaseInsertModel {

    private final int productId;
    private final Label location;
    private final Label barcode;
    private final Label product;
    private final TextField batchNo;
    private final Label uom;
    private final DatePicker expiryDate;
    private final TextField purchasePrice;
    private final Label bookedQuantity;
    private final TextField receiveQty;
    private final TextField amount;
    private final TextField retail;
    private final TextField wholeSale;
    private final TextField comment;
    private final double totalQty;
    private final MaterialDesignIconView action;

    public PurchaseInsertModel(int productId, Label location, Label barcode, Label product, TextField batchNo, Label uom, DatePicker expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, TextField amount, TextField retail, TextField wholeSale, TextField comment, double totalQty, MaterialDesignIconView action) {
        this.productId = productId;
        this.location = location;
        this.barcode = barcode;
        this.product = product;
        this.batchNo = batchNo;
        this.uom = uom;
        this.expiryDate = expiryDate;
        this.purchasePrice = purchasePrice;
        this.bookedQuantity = bookedQuantity;
        this.receiveQty = receiveQty;
        this.amount = amount;
        this.retail = retail;
        this.wholeSale = wholeSale;
        this.comment = comment;
        this.totalQty = totalQty;
        this.action = action;

        // Shift+Tab in the expiry date editor moves focus back to the batch number field of this
        // same row.
        this.expiryDate.getEditor().setOnKeyPressed(e -> {
            if (e.isShiftDown() && e.getCode() == KeyCode.TAB) {
                // The focus request is deferred with runLater so it happens after the key event
                // has been handled; requesting it right away could let the default focus traversal
                // move focus somewhere else.
                Platform.runLater(() -> {
                    batchNo.requestFocus();
                });
            }
        });

    }

    public int getProductId() {
        return productId;
    }

    public Label getLocation() {
        return location;
    }

    public Label getBarcode() {
        return barcode;
    }

    public Label getProduct() {
        return product;
    }

    public TextField getBatchNo() {
        return batchNo;
    }

    public Label getUom() {
        return uom;
    }

    public DatePicker getExpiryDate() {
        return expiryDate;
    }

    public TextField getPurchasePrice() {
        return purchasePrice;
    }

    public Label getBookedQuantity() {
        return bookedQuantity;
    }

    public TextField getReceiveQty() {
        return receiveQty;
    }

    public TextField getAmount() {
        return amount;
    }

    public TextField getRetail() {
        return retail;
    }

    public TextField getWholeSale() {
        return wholeSale;
    }

    public TextField getComment() {
        return comment;
    }

    public double getTotalQty() {
        return totalQty;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }

}
