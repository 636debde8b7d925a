/*
 * Holds one line of an item-wise return entry, combining live UI controls with plain values fixed
 * at construction. Editable cells such as batch, size, quantity, price, tax and discount are kept
 * as project TextField and ComboBox instances. Read-only cells such as barcode, product, available
 * quantity, purchase prices, total and location are Labels. Because the object stores the control
 * references rather than their contents, current entries must be read from the controls the
 * getters return. The ints, doubles and strings cannot change after construction.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class ItemWiseReturnModel {
    /**
     * The only numeric key in the row. Like pctCode, saleType, description and the two sro values,
     * it is set once and never changed.
     */
    private final int productId;
    private final Label clmBarCode;
    private final String pctCode;
    private final TextField clmBatchNo;
    private final Label clmProduct;
    private final ComboBox<String> clmUom;
    private final TextField clmSize;
    private final TextField clmQty;
    private final TextField clmBonusQty;
    private final Label clmQuantityAvailable;
    private final Label clmAvgPurchasePrice;
    private final Label clmPurchasePrice;
    private final TextField clmPrice;
    private final TextField clmTax;
    private final TextField clmTaxInRs;
    private final TextField clmDiscount;
    private final TextField clmDiscountInRs;
    private final Label clmTotal;
    private final Label comment;
    private final Label clmLocation;
    private final Label mrpPrice;
    private final MaterialDesignIconView clmSelectRecord;
    private final String saleType;
    private final String description;
    private final String sroScheduleNo;
    private final String sroItemSerialNo;
    /**
     * Unlike clmQty and clmBonusQty, this is a plain number. Editing those fields does not update
     * it, since this class keeps no link between them.
     */
    private final double totalQty;

    /**
     * Parameter order differs from field order: product comes after the PCT code, and comment
     * before location; callers must pass arguments in this signature's order.
     */
    public ItemWiseReturnModel(int productId, Label clmBarCode, String pctCode, Label clmProduct, ComboBox<String> clmUom,
        TextField clmSize, TextField clmBatchNo, TextField clmQty, TextField clmBonusQty,
        Label clmQuantityAvailable, double totalQty,
        Label clmAvgPurchasePrice, Label clmPurchasePrice, TextField clmPrice, TextField clmTax, TextField clmTaxInRs,
        TextField clmDiscount, TextField clmDiscountInRs, Label clmTotal,
        Label comment, Label clmLocation, Label mrpPrice, MaterialDesignIconView clmSelectRecord,
        String saleType, String description, String sroScheduleNo, String sroItemSerialNo) {
        // No argument is checked, so nulls are stored as given. The signature also puts batch
        // number after size, and totalQty between available quantity and average purchase price,
        // unlike the field order.
        this.productId = productId;
        this.clmBarCode = clmBarCode;
        this.pctCode = pctCode;
        this.clmProduct = clmProduct;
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
        this.clmLocation = clmLocation;
        this.mrpPrice = mrpPrice;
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

    public String getPctCode() {
        return pctCode;
    }

    /**
     * Returns the stored control instance itself, so text typed into it is what any reader of this
     * row sees.
     */
    public TextField getClmBatchNo() {
        return clmBatchNo;
    }

    public Label getClmProduct() {
        return clmProduct;
    }

    /**
     * The selected unit of measure is read from this combo box; the row keeps no separate copy of
     * the choice.
     */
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

    /**
     * Tax is held in two text fields, a plain value and an InRs value. This class does not keep
     * the pair in step.
     */
    public TextField getClmTaxInRs() {
        return clmTaxInRs;
    }

    public TextField getClmDiscount() {
        return clmDiscount;
    }

    /**
     * Discount is likewise split across two text fields with no link between them here.
     */
    public TextField getClmDiscountInRs() {
        return clmDiscountInRs;
    }

    /**
     * A display-only Label. Nothing in this class recomputes it when quantity, price, tax or
     * discount fields change.
     */
    public Label getClmTotal() {
        return clmTotal;
    }

    public Label getClmLocation() {
        return clmLocation;
    }

    public Label getComment() {
        return comment;
    }

    public Label getMrpPrice() {
        return mrpPrice;
    }

    /**
     * The icon node given to the constructor. A JavaFX node can sit under only one parent, so each
     * row needs its own instance.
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

    /**
     * Returned exactly as passed in, which may be null.
     */
    public String getSroItemSerialNo() {
        return sroItemSerialNo;
    }
}
