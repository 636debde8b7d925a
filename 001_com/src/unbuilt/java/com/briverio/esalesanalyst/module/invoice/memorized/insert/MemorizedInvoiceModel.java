/*
 * Holds one row of the memorized-invoice entry grid: a product id plus the JavaFX labels, text
 * fields and select icon for each column. Unlike the plain invoice row, it keeps no separate
 * quantity number, so the only stock figure it carries is the text of clmQuantityAvailable. All
 * references are final and are handed out unchanged by the getters. Edits made in a TextField are
 * therefore visible through the model without copying.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class MemorizedInvoiceModel {

    private final int productId;
    private final Label clmBarCode;
    private final Label clmProduct;
    /**
     * Batch number is an editable TextField, while bar code and product are fixed Labels. Only
     * batch, quantity, price and tax can be changed in the row.
     */
    private final TextField clmBatchNo;

    private final TextField clmQty;

    private final Label clmQuantityAvailable;


    private final Label clmPurchasePrice;

    private final TextField clmPrice;
    private final TextField clmTax;

    private final Label clmTotal, clmLocation;
    private final Label clmComment;

    private final MaterialDesignIconView clmSelectRecord;

    /**
     * As in the invoice row, clmLocation comes before clmComment here. Both are Labels, so
     * swapping them at a call site still compiles and puts each value in the wrong column.
     */
    public MemorizedInvoiceModel(int productId, Label clmBarCode, Label clmProduct, TextField clmBatchNo, TextField clmQty, Label clmQuantityAvailable, Label clmPurchasePrice, TextField clmPrice, TextField clmTax, Label clmTotal, Label clmLocation, Label clmComment, MaterialDesignIconView clmSelectRecord) {
        this.productId = productId;
        this.clmBarCode = clmBarCode;
        this.clmProduct = clmProduct;
        this.clmBatchNo = clmBatchNo;
        this.clmQty = clmQty;
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmPurchasePrice = clmPurchasePrice;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmTotal = clmTotal;
        this.clmLocation = clmLocation;
        this.clmComment = clmComment;
        this.clmSelectRecord = clmSelectRecord;
    }

    public int getProductId() {
        return productId;
    }

    public Label getClmBarCode() {
        return clmBarCode;
    }

    public TextField getClmBatchNo() {
        return clmBatchNo;
    }

    public Label getClmProduct() {
        return clmProduct;
    }

    public TextField getClmQty() {
        return clmQty;
    }

    public Label getClmQuantityAvailable() {
        return clmQuantityAvailable;
    }

    public Label getClmPurchasePrice() {
        return clmPurchasePrice;
    }

    public TextField getClmPrice() {
        return clmPrice;
    }

    public TextField getClmTax() {
        return clmTax;
    }

    public Label getClmTotal() {
        return clmTotal;
    }

    public Label getClmLocation() {
        return clmLocation;
    }

    public Label getClmComment() {
        return clmComment;
    }

    public MaterialDesignIconView getClmSelectRecord() {
        return clmSelectRecord;
    }
}
