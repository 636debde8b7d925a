package com.briverio.esalesanalyst.module.item_wise_return.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

/**
 * One editable row of the return entry table; the row holds the JavaFX controls themselves, so
 * reading current values means reading their text rather than these fields.
 */
public class ItemWiseReturnModel {
    private final int productId;
    private final Label clmBarCode;
    private final TextField clmBatchNo;
    private final Label clmProduct;
    private final TextField clmQty;
    private final Label clmQuantityAvailable;
    private final Label clmAvgPurchasePrice;
    private final Label clmPurchasePrice;
    private final TextField clmPrice;
    private final TextField clmTax;
    private final TextField clmDiscount;
    private final Label clmTotal;
    private final Label clmComment;
    private final Label clmLocation;
    private final MaterialDesignIconView clmSelectRecord;
    /**
     * Plain number kept beside the quantity-available label, so checks need not parse the label
     * text.
     */
    private final double totalQty;

    /**
     * Parameter order differs from field order: product comes before batch number, and location
     * before comment; callers must pass arguments in this signature's order.
     */
    public ItemWiseReturnModel(int productId, Label clmBarCode, Label clmProduct, TextField clmBatchNo, TextField clmQty,
        Label clmQuantityAvailable, double totalQty,
        Label clmAvgPurchasePrice, Label clmPurchasePrice, TextField clmPrice, TextField clmTax,
        TextField clmDiscount, Label clmTotal,
        Label clmLocation, Label clmComment, MaterialDesignIconView clmSelectRecord) {
        this.productId = productId;
        this.clmBarCode = clmBarCode;
        this.clmProduct = clmProduct;
        this.clmBatchNo = clmBatchNo;
        this.clmQty = clmQty;
        // Stored exactly as given; the constructor does no range or null checks on any argument.
        this.totalQty = totalQty;
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmAvgPurchasePrice = clmAvgPurchasePrice;
        this.clmPurchasePrice = clmPurchasePrice;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmDiscount = clmDiscount;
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

    public Label getClmAvgPurchasePrice() {
        return clmAvgPurchasePrice;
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

    public TextField getClmDiscount() {
        return clmDiscount;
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
