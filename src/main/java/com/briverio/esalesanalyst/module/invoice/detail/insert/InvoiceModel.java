/*
 * Holds one invoice line by bundling the product id with the JavaFX controls that display or edit
 * its columns, plus a few fixed string attributes. Every field is final and assigned once in the
 * constructor, and each getter hands back the same object it was given, so code that edits a
 * returned TextField, Label or ComboBox changes what the row shows. The class keeps no computed
 * state and does no validation of its own. totalQty is shared through an AtomicReference, so every
 * holder of that same reference reads and replaces one common quantity value in place.
 */
package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Label;

public class InvoiceModel {

    private final int productId;
    private final Label clmBarCode;
    private final Label clmProduct;
    /**
     * Unlike the control fields, the category, PCT code, sale type, description and SRO values are
     * plain strings in final fields, so they cannot change after construction.
     */
    private final String clmCategory;
    private final String pctCode;
    private final ComboBox<String> clmUom;
    private final TextField clmSize;
    private final TextField clmBatchNo;
    private final TextField clmQty;
    private final TextField clmBonusQty;
    private final Label clmQuantityAvailable;
    /**
     * The reference is final but its content is not: any code holding this same AtomicReference
     * sees a value set through it by any other holder.
     */
    private final AtomicReference<Double> totalQty;
    private final Label clmAvgPurchasePrice;
    private final Label clmPurchasePrice;
    private final TextField clmPrice;
    private final TextField clmTax;
    private final TextField clmTaxInRs;
    private final TextField clmDiscount;
    private final TextField clmDiscountInRs;
    private final Label clmTotal;
    private final Label comment;
    private final Label mrpPrice;
    private final Label clmLocation;
    private final MaterialDesignIconView clmSelectRecord;
    private final String saleType;
    private final String description;
    private final String sroScheduleNo;
    private final String sroItemSerialNo;

    /**
     * Argument order differs from field order: pctCode comes before the product label, and the
     * unit-of-measure combo box is second to last, between sroScheduleNo and sroItemSerialNo.
     * Callers must match this order exactly, because many neighbouring parameters share a type
     * (String, TextField, Label) and the compiler cannot catch two of them being swapped.
     */
    public InvoiceModel(int productId,
                        Label clmBarCode,
                        String pctCode,
                        Label clmProduct,
                        String clmCategory,
                        //Size
                        TextField clmSize,
                        //Batch No
                        TextField clmBatchNo,
                        TextField clmQty,
                        TextField clmBonusQty,
                        //Qty Available
                        Label clmQuantityAvailable,
                        AtomicReference<Double> totalQty,
                        //Purchase Avg.Price
                        Label clmAvgPurchasePrice,
                        //Purchase Price
                        Label clmPurchasePrice,

                        TextField clmPrice,
                        TextField clmTax,
                        TextField clmTaxInRs,
                        TextField clmDiscount,
                        TextField clmDiscountInRs,
                        //Total
                        Label clmTotal,
                        //Comment
                        Label comment,
                        //MRP Price
                        Label mrpPrice,
                        //Location
                        Label clmLocation,
                        MaterialDesignIconView clmSelectRecord,
                        //SaleType
                        String saleType,
                        //Description
                        String description,
                        //sro no
                        String sroScheduleNo,
                        ComboBox<String> clmUom,
                        String sroItemSerialNo) {
        // Stores every argument as given, with no null checks and no copies, so a null passed here
        // comes back later as null from the matching getter.
        this.productId = productId;
        this.clmBarCode = clmBarCode;
        this.pctCode = pctCode;
        this.clmProduct = clmProduct;
        this.clmCategory = clmCategory;
        this.clmUom = clmUom;
        this.clmSize = clmSize;
        this.clmBatchNo = clmBatchNo;
        this.clmQty = clmQty;
        this.clmBonusQty = clmBonusQty;
        this.totalQty = totalQty;
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmAvgPurchasePrice = clmAvgPurchasePrice;
        this.clmPurchasePrice = clmPurchasePrice;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmTaxInRs = clmTaxInRs;
        this.clmDiscount = clmDiscount;
        this.clmDiscountInRs = clmDiscountInRs;
        this.clmTotal = clmTotal;
        this.comment = comment;
        this.mrpPrice = mrpPrice;
        this.clmLocation = clmLocation;
        this.clmSelectRecord = clmSelectRecord;
        this.saleType = saleType;
        this.description = description;
        this.sroScheduleNo = sroScheduleNo;
        this.sroItemSerialNo = sroItemSerialNo;
    }

    public int getProductId() {
        return productId;
    }

    public Label getClmBarCode() {
        return clmBarCode;
    }

    /**
     * Goes through String.valueOf, so a null pctCode is returned as the four-character text "null"
     * rather than null, unlike the other String getters.
     */
    public String getPctCode() {
        return String.valueOf(pctCode);
    }

    public TextField getClmBatchNo() {
        return clmBatchNo;
    }

    public Label getClmProduct() {
        return clmProduct;
    }

    public String getClmCategory() {
        return clmCategory;
    }

    public ComboBox<String> getClmUom() {
        return clmUom;
    }

    public TextField getClmSize() {
        return clmSize;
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

    /**
     * Returns the shared holder itself, not its current value; call get on it to read the quantity
     * or set to change it for every holder.
     */
    public AtomicReference<Double> getTotalQty() {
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

    public Label getComment() {
        return comment;
    }

    public Label getMrpPrice() {
        return mrpPrice;
    }

    public Label getClmLocation() {
        return clmLocation;
    }

    /**
     * Returns the icon node given at construction; no click handler is attached to it in this
     * class.
     */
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
