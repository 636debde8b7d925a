package com.briverio.esalesanalyst.module.invoice_return.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

/**
 * One editable row of the invoice return entry table; it holds the live controls themselves, so
 * reading a cell means reading the control's current text, not a stored value.
 */
public class InvoiceReturnModel {

    /**
     * Kept as a plain int, not a control, so the row can be tied back to its product without
     * parsing any displayed text.
     */
    private final int productId;
    private final Label clmBarCode;
    private final Label clmProduct;
    private final Label clmBatchNo;
    /**
     * Quantity, price, tax and discount are editable text fields, while the total and available
     * quantity are labels, so only the four fields take user input for a row.
     */
    private final TextField clmQty;
    private final Label clmQuantityAvailable;
    private final TextField clmPrice;
    private final TextField clmTax;
    private final TextField clmDiscount;
    private final Label clmTotal;
    private final Label clmLocation;
    private final Label clmComment;
    /**
     * Icon shown in the row for selecting or acting on the record; it is stored like the other
     * cells so the table can render it directly.
     */
    private final MaterialDesignIconView clmSelectRecord;

    public InvoiceReturnModel(
        int productId, Label clmBarCode, Label clmProduct, Label clmBatchNo, TextField clmQty, 
        Label clmQuantityAvailable, TextField clmPrice, TextField clmTax, TextField clmDiscount, 
        Label clmTotal, Label clmLocation, Label clmComment, MaterialDesignIconView clmSelectRecord
    ) {
        this.productId          = productId;
        this.clmBarCode         = clmBarCode;
        this.clmProduct         = clmProduct;
        this.clmBatchNo         = clmBatchNo;
        this.clmQty             = clmQty;
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmPrice           = clmPrice;
        this.clmTax             = clmTax;
        this.clmDiscount        = clmDiscount;
        this.clmTotal           = clmTotal;
        this.clmLocation        = clmLocation;
        this.clmComment         = clmComment;
        this.clmSelectRecord    = clmSelectRecord;
    }

    public int getProductId() {
        return productId;
    }

    public Label getClmBarCode() {
        return clmBarCode;
    }

    public Label getClmBatchNo() {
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
