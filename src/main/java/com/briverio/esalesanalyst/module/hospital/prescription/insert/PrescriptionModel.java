/*
 * Represents one product line of a prescription being entered. It keeps the product id and barcode
 * as plain values, next to the live UI controls for that line: a name label, text fields for
 * frequency, duration and instruction, and a delete icon. Every reference is final and fixed at
 * construction. The entered text is therefore not copied into the model, and callers read it from
 * the returned text fields whenever they need it.
 */
package com.briverio.esalesanalyst.module.hospital.prescription.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.Label;

public class PrescriptionModel {

    private final int productId;
    private final Label lblProductName;
    private final String barcode;
    private final TextField txtFrequency;
    private final TextField txtDuration;
    private final TextField txtInstruction;
    private final MaterialDesignIconView btnDelete;

    /**
     * No argument is checked for null, and each getter returns exactly the reference passed in
     * here.
     */
    public PrescriptionModel(int productId, Label lblProductName, String barcode, TextField txtFrequency, TextField txtDuration, 
            TextField txtInstruction, MaterialDesignIconView btnDelete) {
        this.productId = productId;
        this.lblProductName = lblProductName;
        this.barcode = barcode;
        this.txtFrequency = txtFrequency;
        this.txtDuration = txtDuration;
        this.txtInstruction = txtInstruction;
        this.btnDelete = btnDelete;
    }

    public int getProductId() {
        return productId;
    }

    public Label getLblProductName() {
        return lblProductName;
    }

    public String getBarcode() {
        return barcode;
    }

    public TextField getTxtFrequency() {
        return txtFrequency;
    }

    public TextField getTxtDuration() {
        return txtDuration;
    }

    public TextField getTxtInstruction() {
        return txtInstruction;
    }

    public MaterialDesignIconView getBtnDelete() {
        return btnDelete;
    }
}
