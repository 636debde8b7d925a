/*
 * Holds one line of the invoice return entry form as a row object. Most members are the live
 * controls for that line: labels for read-only values, text fields for quantity, bonus quantity,
 * price, tax and discount, a combo box for the unit, and an icon for selecting the record.
 * productId and the remaining strings are plain values fixed at construction. Every member is
 * final and has a getter that returns the stored reference, so reading or editing through a getter
 * acts on the very node held here.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return.insert;

import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class InvoiceReturnModel {

    /**
     * A plain int with no control attached to it.
     */
    private final int productId;
    private final Label clmBarCode;
    private final String pctCode;
    private final Label clmProduct;
    private final ComboBox<String> clmUom;
    private final Label clmSize;
    private final Label clmBatchNo;
    /**
     * These are editable fields, so a reader sees their current text rather than a value captured
     * at construction.
     */
    private final TextField clmQty;
    private final TextField clmBonusQty;
    private final Label clmQuantityAvailable;
    private final TextField clmPrice;
    private final TextField clmTax;
    private final TextField clmTaxInRs;
    private final TextField clmDiscount;
    private final TextField clmDiscountInRs;
    private final Label clmTotal;
    private final Label clmLocation;
    private final Label mrpPrice;
    private final MaterialDesignIconView clmSelectRecord;
    /**
     * These four strings are fixed at construction; unlike the text in the controls above, they
     * cannot change afterwards.
     */
    private final String saleType;
    private final String description;
    private final String sroScheduleNo;
    private final String sroItemSerialNo;

    /**
     * Takes twenty-three positional arguments, many of the same type. clmTax and clmTaxInRs, or
     * clmDiscount and clmDiscountInRs, are both TextField, so swapping a pair compiles and
     * silently mixes their values. Each argument is stored without checks, so a null is kept and
     * later returned by its getter.
     */
    public InvoiceReturnModel(
        int productId, Label clmBarCode, String pctCode, Label clmProduct, ComboBox<String> clmUom, Label clmSize,
        Label clmBatchNo, TextField clmQty, TextField clmBonusQty,
        Label clmQuantityAvailable, TextField clmPrice, TextField clmTax, TextField clmTaxInRs, TextField clmDiscount,
        TextField clmDiscountInRs, Label clmTotal, Label clmLocation, Label mrpPrice, MaterialDesignIconView clmSelectRecord,
        String saleType, String description, String sroScheduleNo, String sroItemSerialNo
    ) {
        this.productId          = productId;
        this.clmBarCode         = clmBarCode;
        this.pctCode            = pctCode;
        this.clmProduct         = clmProduct;
        this.clmUom             = clmUom;
        this.clmSize            = clmSize;
        this.clmBatchNo         = clmBatchNo;
        this.clmQty             = clmQty;
        this.clmBonusQty        = clmBonusQty;
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmPrice           = clmPrice;
        this.clmTax             = clmTax;
        this.clmTaxInRs         = clmTaxInRs;
        this.clmDiscount        = clmDiscount;
        this.clmDiscountInRs    = clmDiscountInRs;
        this.clmTotal           = clmTotal;
        this.clmLocation        = clmLocation;
        this.mrpPrice           = mrpPrice;
        this.clmSelectRecord    = clmSelectRecord;
        this.saleType           = saleType;
        this.description        = description;
        this.sroScheduleNo      = sroScheduleNo;
        this.sroItemSerialNo    = sroItemSerialNo;
    }

    /**
     * The getters return the stored references themselves; nothing is copied or recomputed.
     */
    public int getProductId() {
        return productId;
    }

    public Label getClmBarCode() {
        return clmBarCode;
    }

    public String getPctCode() {
        return pctCode;
    }

    public ComboBox<String> getClmUom() {
        return clmUom;
    }

    public Label getClmSize() {
        return clmSize;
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

    public TextField getClmBonusQty() {
        return clmBonusQty;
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

    public TextField getClmTaxInRs() {
        return clmTaxInRs;
    }

	public TextField getClmDiscount() {
        return clmDiscount;
    }

    public TextField getClmDiscountInRs() {
        return clmDiscountInRs;
    }

    public Label getClmTotal() {
        return clmTotal;
    }

    public Label getClmLocation() {
        return clmLocation;
    }

    public Label getMrpPrice() {
        return mrpPrice;
    }

    public MaterialDesignIconView getClmSelectRecord() {
        return clmSelectRecord;
    }

    public String getSaleType() {
        return saleType;
    }

    public String getDescription() {
        return description;
    }

    public String getSroScheduleNo() {
        return sroScheduleNo;
    }

    public String getSroItemSerialNo() {
        return sroItemSerialNo;
    }

}
