/*
 * Holds one editable row of the invoice entry grid: a product id, a plain quantity figure, and the
 * JavaFX controls that show and edit each column. Every field is final and set once in the
 * constructor. Each getter hands back the same control instance, so text typed into a TextField is
 * read live through the model rather than copied into it. The class computes nothing from its
 * controls.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class InvoiceModel {

    private final int productId;
    private final Label clmBarCode, clmProduct;
    private final TextField clmBatchNo;

    private final TextField clmQty;

    private final Label clmQuantityAvailable;

    /**
     * Plain number kept beside the controls. Nothing here updates it from the text of
     * clmQuantityAvailable, so the caller must keep the two consistent.
     */
    private final double totalQty;

    private final Label clmPurchasePrice;

    private final TextField clmPrice, clmTax;

    private final Label clmTotal, clmComment, clmLocation;

    private final MaterialDesignIconView clmSelectRecord;

    /**
     * Parameters list clmLocation before clmComment, the reverse of the field declarations. Both
     * are Labels, so a swapped call still compiles and silently puts each value in the other
     * column.
     */
    public InvoiceModel(int productId, Label clmBarCode, Label clmProduct, TextField clmBatchNo, TextField clmQty, Label clmQuantityAvailable, double totalQty, Label clmPurchasePrice, TextField clmPrice, TextField clmTax, Label clmTotal, Label clmLocation, Label clmComment, MaterialDesignIconView clmSelectRecord) {
        this.productId = productId;
        this.clmBarCode = clmBarCode;
        this.clmProduct = clmProduct;
        this.clmBatchNo = clmBatchNo;
        this.clmQty = clmQty;
        this.totalQty = totalQty;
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


    public double getTotalQty() {
        return totalQty;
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
