/*
 * Bundles the live controls that make up one editable row of an item-return entry grid, together
 * with the row's product id and a fixed total quantity. The constructor stores what it is given,
 * and the getters hand back those same control instances, so whoever reads a field through this
 * object edits the on-screen control directly. Its one piece of behaviour is a Shift+Tab handler
 * on the expiry-date editor that moves focus back to the batch-number field.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class PurchaseItemReturnInsertModel {

    private final int productId;
    private final Label location;
    private final Label barcode;
    private final Label product;
    private final TextField batchNo;
    private final ComboBox<String> uom;
    private final TextField size;
    private final DatePicker expiryDate;
    private final TextField purchasePrice;
    private final Label bookedQuantity;
    private final TextField receiveQty;
    private final TextField amount;
    private final TextField retail;
    private final TextField wholeSale;
    private final TextField comment;
    /**
     * Unlike the neighbouring fields this is a plain number captured once at construction; nothing
     * in this class updates it, so it does not follow later edits made in the quantity field.
     */
    private final double totalQty;
    private final TextField salesTax;
    private final TextField withholdingTax;
    private final Label total;
    private final MaterialDesignIconView action;

    public PurchaseItemReturnInsertModel(int productId, Label location, Label barcode, Label product, TextField batchNo, ComboBox<String> uom, TextField size, DatePicker expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, TextField amount, TextField retail, TextField wholeSale, TextField comment, double totalQty, TextField salesTax, TextField withholdingTax, Label total, MaterialDesignIconView action) {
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
        this.retail = retail;
        this.wholeSale = wholeSale;
        this.comment = comment;
        this.totalQty = totalQty;
        this.salesTax = salesTax;
        this.withholdingTax = withholdingTax;
        this.total = total;
        this.action = action;

        // The handler sits on the date picker's text editor rather than on the picker itself, so
        // it fires while the user is typing a date; every other key, including Tab without Shift,
        // is left alone here.
        this.expiryDate.getEditor().setOnKeyPressed(e -> {
            if (e.isShiftDown() && e.getCode() == KeyCode.TAB) {
                // The focus change is queued on the JavaFX thread instead of done inline, so it
                // runs after this key event has been handled and is not undone by any focus move
                // the event itself causes.
                Platform.runLater(batchNo::requestFocus);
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

    public ComboBox<String> getUom() {
        return uom;
    }

    public TextField getSize() {
        return size;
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
