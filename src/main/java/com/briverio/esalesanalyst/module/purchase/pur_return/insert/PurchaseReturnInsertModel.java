/*
 * Holds one row of a purchase-return entry grid as live JavaFX controls rather than plain values.
 * Read-only facts such as barcode, batch, unit, size, booked quantity and expiry are Labels.
 * Purchase price, received quantity, sales tax and withholding tax are TextFields the user can
 * edit, and amount and total are Labels. Every field is final and set once by the constructor, so
 * code that needs a row's current input must read the text from the returned controls. A
 * MaterialDesignIconView carries the row's action icon.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return.insert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PurchaseReturnInsertModel {

    /**
     * productId is the only field that is not a UI node; every other field is a control whose
     * displayed or typed text is the row's data.
     */
    private final int productId;
    private final Label barcode;
    private final Label product;
    private final Label batchNo;
    private final Label uom;
    private final Label size;
    private final Label expiryDate;
    private final TextField purchasePrice;
    private final Label bookedQuantity;
    private final TextField receiveQty;
    private final Label amount;
    private final TextField salesTax;
    private final TextField withholdingTax;
    private final Label total;
    private final MaterialDesignIconView action;

    /**
     * Argument order matters: several neighbouring parameters share the Label or TextField type,
     * so swapping two of them still compiles but puts a control under the wrong column.
     */
    public PurchaseReturnInsertModel(int productId, Label barcode, Label product, Label batchNo, Label uom, Label size, Label expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, Label amount, TextField salesTax, TextField withholdingTax, Label total, MaterialDesignIconView action) {

        this.productId = productId;
        this.barcode = barcode;
        this.product = product;
        this.batchNo = batchNo;
        this.uom = uom;
        this.size = size;
        this.expiryDate = expiryDate;
        this.purchasePrice = purchasePrice;
        this.bookedQuantity = bookedQuantity;
        this.receiveQty = receiveQty;
        this.amount = amount;
        this.salesTax = salesTax;
        this.withholdingTax = withholdingTax;
        this.total = total;
        this.action = action;
    }

    public int getProductId() {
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

    public Label getSize() {
        return size;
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

    public TextField getSalesTax() {
        return salesTax;
    }

    public TextField getWithholdingTax() {
        return withholdingTax;
    }

    public Label getTotal() {
        return total;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }
}
