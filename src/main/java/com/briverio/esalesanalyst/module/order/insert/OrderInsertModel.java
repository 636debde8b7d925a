/*
 * Holds one row of the order entry table: a product id plus the JavaFX controls that show and edit
 * that product's barcode, name, unit, packing, price, booked quantity, available and maximum
 * stock, line total, and an action icon. Every field is final and set once by the constructor.
 * Each getter returns the stored control itself, so callers read and change the live values on
 * screen through it.
 */
package com.briverio.esalesanalyst.module.order.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public class OrderInsertModel {

    /**
     * The only plain value in the row. Every other field is a control whose current text or
     * selection carries the data.
     */
    private final int productId;
    private final Label barCode;
    private final Label product;
    private final ComboBox<String> uom;
    private final TextField packing;
    private final TextField purchasePrice;
    private final TextField bookedQuantity;
    private final Label availQty;
    private final Label maxStockQuantity;
    private final TextField totalAmt;
    private final MaterialDesignIconView action;

    /**
     * The total argument is stored as totalAmt. Arguments are kept exactly as passed, so null
     * controls stay null.
     */
    public OrderInsertModel(int productId, Label barCode, Label product, ComboBox<String> uom, TextField packing,
            TextField purchasePrice, TextField bookedQuantity, Label availQty, Label maxStockQuantity, TextField total,
            MaterialDesignIconView action) {
        this.productId = productId;
        this.barCode = barCode;
        this.product = product;
        this.uom = uom;
        this.packing = packing;
        this.purchasePrice = purchasePrice;
        this.bookedQuantity = bookedQuantity;
        this.availQty = availQty;
        this.maxStockQuantity = maxStockQuantity;
        this.totalAmt = total;
        this.action = action;
    }

    public int getProductId() {
        return productId;
    }

    public Label getBarCode() {
        return barCode;
    }

    public Label getProduct() {
        return product;
    }

    public ComboBox<String> getUom() {
        return uom;
    }

    public TextField getPacking() {
        return packing;
    }

    public TextField getPurchasePrice() {
        return purchasePrice;
    }

    public TextField getBookedQuantity() {
        return bookedQuantity;
    }

    public Label getAvailQty() {
        return availQty;
    }

    public Label getMaxStockQuantity() {
        return maxStockQuantity;
    }

    public TextField getTotalAmt() {
        return totalAmt;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }

}
