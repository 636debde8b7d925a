/*
 * Keeps the controls of one purchase-entry row together so code handling the row can reach each
 * field, label, combo box and date picker through a getter. The constructor only stores
 * references, apart from adding a Shift+Tab handler to the expiry date editor, so the controls'
 * layout and listeners come from whoever builds the row.
 */
package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

/**
 * One editable purchase-entry row: the table row holds live controls rather than plain values, so
 * reading a getter returns whatever the user has typed so far. Only id, productId and totalQty
 * are fixed when the row is built.
 */
public class PurchaseInsertModel {

    private final int id;
    private final int productId;
    /**
     * Unlike the item-wise return row, location here is an editable TextField rather than a Label.
     */
    private final TextField location;
    private final Label barcode;
    private final Label product;
    private final TextField batchNo;
    /**
     * The unit is a ComboBox<String>, so callers get a selection control rather than a text field.
     */
    private final ComboBox<String> uom;
    private final TextField size;
    private final JFXDatePicker expiryDate;
    private final TextField purchasePrice;
    private final Label bookedQuantity;
    private final TextField receiveQty;
    private final TextField amount;
    private final TextField margin;
    private final TextField retail;
    private final TextField wholeSale;
    private final TextField comment;
    private final double totalQty;
    private final TextField salesTax;
    private final TextField withholdingTax;
    /**
     * total is a Label while salesTax and withholdingTax are text fields, so the row's total can
     * be shown but not typed into.
     */
    private final Label total;
    private final MaterialDesignIconView action;

    /**
     * Takes twenty-two positional parameters, many of them TextField, so swapping two of them at a
     * call site, such as margin and retail, still compiles.
     */
    public PurchaseInsertModel(int id, int productId, TextField location, Label barcode, Label product, TextField batchNo, ComboBox<String> uom, TextField size, JFXDatePicker expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, TextField amount, TextField margin, TextField retail, TextField wholeSale, TextField comment, double totalQty, TextField salesTax, TextField withholdingTax, Label total, MaterialDesignIconView action) {
        this.id = id;
        this.productId = productId;
        this.location = location;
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
        this.margin = margin;
        this.retail = retail;
        this.wholeSale = wholeSale;
        this.comment = comment;
        this.totalQty = totalQty;
        this.salesTax = salesTax;
        this.withholdingTax = withholdingTax;
        this.total = total;
        this.action = action;

        // Replaces any key-pressed handler already on the editor; a null expiryDate makes the
        // constructor throw a NullPointerException here.
        this.expiryDate.getEditor().setOnKeyPressed(e -> {
            if (e.isShiftDown() && e.getCode() == KeyCode.TAB) {
                // Runs after the current key event finishes, so this focus request lands after the
                // default Shift+Tab traversal and moves focus back to batchNo.
                Platform.runLater(() -> {
                    batchNo.requestFocus();
                });
            }
        });

    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public TextField getLocation() {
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

    public ComboBox<String> getUom() {
        return uom;
    }

    public TextField getSize() {
        return size;
    }

    public JFXDatePicker getExpiryDate() {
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

    public TextField getMargin() {
        return margin;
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
