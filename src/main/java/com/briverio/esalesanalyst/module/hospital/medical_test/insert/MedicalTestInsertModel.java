/*
 * Holds, in final fields, a test name, a TextField for the price and an action icon, exposed
 * through getters only.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

public class MedicalTestInsertModel {

    private final String testName;
    /**
     * The price is kept as the control itself, so its current value is whatever text that field
     * holds.
     */
    private final TextField price;
    private final MaterialDesignIconView action;

    public MedicalTestInsertModel(String testName, TextField price, MaterialDesignIconView action) {
        this.testName = testName;
        this.price = price;
        this.action = action;
    }

    public String getTestName() {
        return testName;
    }

    public TextField getPrice() {
        return price;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }

}
