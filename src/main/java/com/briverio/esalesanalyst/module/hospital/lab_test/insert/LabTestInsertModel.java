/*
 * Groups the input controls of one lab test row under a fixed id: text fields for the test, unit,
 * low range, high range and subheading, plus an action icon. Everything is set once in the
 * constructor, and the getters hand back the same control objects, so callers read and edit the
 * live fields rather than copies.
 */
package com.briverio.esalesanalyst.module.hospital.lab_test.insert;

import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

public class LabTestInsertModel {

    private final int id;
    private final TextField test, unit, lowRange, highRange, subHeading;
    private final MaterialDesignIconView action;

    /**
     * The five TextField arguments share one type, so their order alone decides which getter
     * returns which field; swapping two still compiles.
     */
    public LabTestInsertModel(int id, TextField test, TextField unit, TextField lowRange, TextField highRange, 
            TextField subHeading, MaterialDesignIconView action) {
        this.id = id;
        this.test = test;
        this.unit = unit;
        this.lowRange = lowRange;
        this.highRange = highRange;
        this.subHeading = subHeading;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public TextField getTest() {
        return test;
    }

    public TextField getUnit() {
        return unit;
    }

    public TextField getLowRange() {
        return lowRange;
    }

    public TextField getHighRange() {
        return highRange;
    }

    public TextField getSubHeading() {
        return subHeading;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }

}
