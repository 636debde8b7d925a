/*
 * Holds one row of a purchase-return entry table as the JavaFX controls that show it, plus the
 * product id as a plain int. Every field is final and set once in the constructor. The getters
 * return those same control instances, so callers read or change what the row shows by working on
 * the controls themselves.
 */
package com.briverio.esalesanalyst.module.purchase_return.insert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PurchaseReturnInsertModel
{
    /**
     * The only field that is a plain value rather than a node, so the row can be tied back to its
     * product.
     */
    private final int productId;
    private final Label barcode;
    private final Label product;
    private final Label batchNo;
    private final Label uom;
    private final Label expiryDate;
    /**
     * Purchase price and receive quantity are TextFields, so these two are the row's editable
     * cells; every other displayed value is a read-only Label.
     */
    private final TextField purchasePrice;
    private final Label bookedQuantity;
    private final TextField receiveQty;
    private final Label amount;
    /**
     * Only the icon view is stored here; no click handler is attached in this class.
     */
    private final MaterialDesignIconView action;

    public PurchaseReturnInsertModel(int productId, Label barcode, Label product, Label batchNo, Label uom, Label expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, Label amount, MaterialDesignIconView action)
    {
        this.productId = productId;
        this.barcode = barcode;
        this.product = product;
        this.batchNo = batchNo;
        this.uom = uom;
        this.expiryDate = expiryDate;
        this.purchasePrice = purchasePrice;
        this.bookedQuantity = bookedQuantity;
        this.receiveQty = receiveQty;
        this.amount = amount;
        this.action = action;
    }

    public int getProductId()
    {
        return productId;
    }

    public Label getBarcode() {
        return barcode;
    }

    public Label getProduct() {
        return product;
    }

    public Label getBatchNo() {
        return batchNo;
    }

    public Label getUom() {
        return uom;
    }

    public Label getExpiryDate() {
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

    public Label getAmount() {
        return amount;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }
}
