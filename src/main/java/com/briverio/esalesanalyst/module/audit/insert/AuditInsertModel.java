/*
 * Bundles one product's id with the JavaFX controls that form its row in an audit entry form:
 * labels for barcode, name and system stock, text fields for size, physical stock, the three
 * prices and a comment, a unit combo box and an action icon. The class only holds references, and
 * each getter hands back the same control object, so callers read and change values through the
 * controls themselves.
 */
package com.briverio.esalesanalyst.module.audit.insert;

import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class AuditInsertModel {

    /**
     * A plain id kept beside the controls, so a row can be tied back to its product without
     * reading any control.
     */
    private final int productId;
    private final Label barCode;
    private final Label product;
    private final TextField size;
    /**
     * Unit choices are plain strings.
     */
    private final ComboBox<String> uom;
    private final Label stockInSystem;
    private final TextField physicalStock;
    private final TextField purchasePrice;
    private final TextField retailPrice;
    private final TextField wholeSalePrice;
    private final TextField comment;
    private final MaterialDesignIconView action;

    /**
     * Stores each reference exactly as given, with no null checks and no copies.
     */
    public AuditInsertModel(int productId, Label barCode, Label product, TextField size, ComboBox<String> uom,
            Label stockInSystem, TextField physicalStock, TextField purchasePrice, TextField retailPrice,
            TextField wholeSalePrice, TextField comment, MaterialDesignIconView action) {
        this.productId = productId;
        this.barCode = barCode;
        this.product = product;
        this.size = size;
        this.uom = uom;
        this.stockInSystem = stockInSystem;
        this.physicalStock = physicalStock;
        this.purchasePrice = purchasePrice;
        this.retailPrice = retailPrice;
        this.wholeSalePrice = wholeSalePrice;
        this.comment = comment;
        this.action = action;
    }

    public int getProductId() {
        return productId;
    }

    public Label getBarCode() {
        return barCode;
    }

    public Label getProduct() {
        return product;
    }

    public TextField getSize() {
        return size;
    }

    public ComboBox<String> getUom() {
        return uom;
    }

    public Label getStockInSystem() {
        return stockInSystem;
    }

    public TextField getPhysicalStock() {
        return physicalStock;
    }

    public TextField getPurchasePrice() {
        return purchasePrice;
    }

    public TextField getRetailPrice() {
        return retailPrice;
    }

    public TextField getWholeSalePrice() {
        return wholeSalePrice;
    }

    public TextField getComment() {
        return comment;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }
}
