package com.briverio.esalesanalyst.module.hospital.xray.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

/**
 * Row model for an x-ray rate table; the price is held as a live TextField so the entered
 * value is read from the control, not stored here.
 */
public class XrayInsertModel {

    private final String testName;
    private final TextField price;
    private final MaterialDesignIconView action;

    /**
     * No argument is checked; nulls are stored as given and only surface when a getter's result is
     * used.
     */
    public XrayInsertModel(String testName, TextField price, MaterialDesignIconView action) {
        this.testName = testName;
        this.price = price;
        this.action = action;
    }

    public String getTestName() {
        return testName;
    }

    /**
     * Returns the same control instance on every call.
     */
    public TextField getPrice() {
        return price;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }

}
