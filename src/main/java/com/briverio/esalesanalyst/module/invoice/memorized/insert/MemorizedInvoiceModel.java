/*
 * Describes one product line of a memorized invoice being entered. Most of its fields are the live
 * input and display controls of that line rather than copied values: labels for the barcode,
 * product name, stock, prices, total, comment, location and MRP, and text fields and a combo box
 * for unit, size, batch, quantities, price, tax and discount. Reading a line's current quantity or
 * price therefore means reading the text of the control this object returns, and edits made in the
 * controls show up here without any update call. A few plain strings and the product id sit beside
 * the controls and stay fixed after construction.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class MemorizedInvoiceModel {
    /**
     * Holds the line's product id, the one numeric value here that does not come from a control.
     */
    private final int productId;
    private final Label clmBarCode;
    private final String pctCode;
    private final Label clmProduct;
    private final String clmCategory;
    /**
     * This and the text fields below are the editable cells of the line; the object stores only
     * references to them, so whoever builds the row owns their contents and listeners.
     */
    private final ComboBox<String> clmUom;
    private final TextField clmSize;
    private final TextField clmBatchNo;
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
    /**
     * The total is a label, so its text is set outside this class; nothing here recomputes it from
     * quantity, price, tax or discount.
     */
    private final Label clmTotal;
    private final Label lblComment;
    private final Label clmLocation;
    private final Label lblMrpPrice;
    private final MaterialDesignIconView clmSelectRecord;

    /**
     * These four strings are set once in the constructor and never shown in a control by this
     * class.
     */
    private final String saleType;
    private final String description;
    private final String sroScheduleNo;
    private final String sroItemSerialNo;

    /**
     * Arguments are assigned in the same order as the fields; several neighbouring parameters
     * share a type, for example the tax and discount text fields, so swapped arguments would
     * compile and silently land in the wrong cells.
     */
    public MemorizedInvoiceModel(int productId, Label clmBarCode, String pctCode, Label clmProduct, String clmCategory, ComboBox<String> clmUom, TextField clmSize, TextField clmBatchNo, TextField clmQty, TextField clmBonusQty, Label clmQuantityAvailable, Label clmAvgPurchasePrice, Label clmPurchasePrice, TextField clmPrice, TextField clmTax, TextField clmTaxInRs, TextField clmDiscount, TextField clmDiscountInRs, Label clmTotal, Label lblComment, Label clmLocation, Label lblMrpPrice, MaterialDesignIconView clmSelectRecord,
                                 String saleType, String description, String sroScheduleNo, String sroItemSerialNo) {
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
        this.clmQuantityAvailable = clmQuantityAvailable;
        this.clmAvgPurchasePrice = clmAvgPurchasePrice;
        this.clmPurchasePrice = clmPurchasePrice;
        this.clmPrice = clmPrice;
        this.clmTax = clmTax;
        this.clmTaxInRs = clmTaxInRs;
        this.clmDiscount = clmDiscount;
        this.clmDiscountInRs = clmDiscountInRs;
        this.clmTotal = clmTotal;
        this.lblComment = lblComment;
        this.clmLocation = clmLocation;
        this.lblMrpPrice = lblMrpPrice;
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
     * String.valueOf on a String argument picks the Object overload, so a null code comes back as
     * the four-letter text "null" rather than as null, unlike the other string getters here.
     */
    public String getPctCode() {
        return String.valueOf(pctCode);
    }

    public TextField getClmBatchNo() {
        return clmBatchNo;
    }

    public ComboBox<String> getClmUom() {
        return clmUom;
    }

    public TextField getClmSize() {
        return clmSize;
    }

    public Label getClmProduct() {
        return clmProduct;
    }

    public String getClmCategory() {
        return clmCategory;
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

    public Label getLblComment() {
        return lblComment;
    }

    public Label getClmLocation() {
        return clmLocation;
    }

    public Label getLblMrpPrice() {
        return lblMrpPrice;
    }

    public MaterialDesignIconView getClmSelectRecord() {
        return clmSelectRecord;
    }

    /**
     * Returns the stored string as given, null included.
     */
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
