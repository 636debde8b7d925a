/*
 * Holds one editable row of an order-entry table: the product id plus the live JavaFX controls
 * that show and edit that product's values. The row keeps references to the controls themselves,
 * so reading a price or quantity means reading the returned TextField, and changes made through a
 * getter's result show directly in the table. The constructor stores each argument as given and
 * the getters return the same objects.
 */
package com.briverio.esalesanalyst.module.order;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class OrderInsertModel {
    
    /**
     * The only plain value in the row; every other field is a UI control.
     */
    private final int productId;
    private final Label barCode;
    private final Label product;
    private final Label uom;
    private final TextField purchasePrice;
    private final TextField bookedQuantity;
    private final TextField totalAmt;
    /**
     * Icon control kept per row and exposed through getAction.
     */
    private final MaterialDesignIconView action;
    
    public OrderInsertModel(int productId, 
            Label barCode, 
            Label product, 
            Label uom, 
            TextField purchasePrice, 
            TextField bookedQuantity, 
            TextField total, 
            MaterialDesignIconView action) {
        this.productId = productId;
        this.barCode = barCode;
        this.product = product;
        this.uom = uom;
        this.purchasePrice = purchasePrice;
        this.bookedQuantity = bookedQuantity;
        // The constructor's total argument is stored as totalAmt and returned by getTotalAmt.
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
    
    public Label getUom() {
        return uom;
    }
    
    public TextField getPurchasePrice() {
        return purchasePrice;
    }
    
    public TextField getBookedQuantity() {
        return bookedQuantity;
    }
    
    public TextField getTotalAmt() {
        return totalAmt;
    }
    
    public MaterialDesignIconView getAction() {
        return action;
    }
    
}
