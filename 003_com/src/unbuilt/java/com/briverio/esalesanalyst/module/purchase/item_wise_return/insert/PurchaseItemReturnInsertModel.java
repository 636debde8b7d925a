/*
 * Bundles the controls that make up one editable row of an item-wise purchase return entry, so the
 * table row reads its current values straight from the labels, text fields, date picker and icon
 * it was built with. Only productId and totalQty are fixed numbers. The constructor also wires a
 * Shift+Tab shortcut that moves focus from the expiry date editor back to the batch number field.
 */
package com.briverio.esalesanalyst.module.purchase.item_wise_return.insert;

import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class PurchaseItemReturnInsertModel {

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
    /**
     * A plain number fixed at construction, unlike the neighbouring quantity controls, so it does
     * not follow later edits to receiveQty.
     */
    private final double totalQty;
    private final MaterialDesignIconView action;

    public PurchaseItemReturnInsertModel(int productId, Label location, Label barcode, Label product, TextField batchNo, Label uom, DatePicker expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, TextField amount, TextField retail, TextField wholeSale, TextField comment, double totalQty, MaterialDesignIconView action) {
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

        // setOnKeyPressed replaces any handler already set on the editor, and expiryDate must be
        // non-null here or the constructor fails with a NullPointerException.
        this.expiryDate.getEditor().setOnKeyPressed(e -> {
            if (e.isShiftDown() && e.getCode() == KeyCode.TAB) {
                // Deferred with runLater so the focus request runs after the current key event is
                // handled, letting it win over the default Shift+Tab traversal that would
                // otherwise move focus elsewhere.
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

    /**
     * No handler is attached to the icon here, so clicks on it do only what the row's builder
     * wired.
     */
    public MaterialDesignIconView getAction() {
        return action;
    }

}
