/*
 * One row of the parameter table: parameter details read from tbl_lab_test_detail plus the live
 * result TextField and delete icon shown in its cells. The table's PropertyValueFactory keys
 * resolve to these getters, and the save reads getTest and getTxtResult().getText() per row.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.insert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.scene.control.TextField;

public class MedicalTestParametersInsertModel {

    private final String test;
    /**
     * The row keeps the control, not a string, so whatever is typed into the result cell is what
     * the save writes.
     */
    private final TextField txtResult;
    private final String unit;
    private final String lowRange;
    private final String highRange;
    private final String subHeading;
    private final MaterialDesignIconView action;

    public MedicalTestParametersInsertModel(String test, TextField txtResult, String unit, String lowRange, String highRange, String subHeading, MaterialDesignIconView action) {
        this.test = test;
        this.txtResult = txtResult;
        this.unit = unit;
        this.lowRange = lowRange;
        this.highRange = highRange;
        this.subHeading = subHeading;
        this.action = action;
    }

    public String getTest() {
        return this.test;
    }

    public TextField getTxtResult() {
        return txtResult;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getLowRange() {
        return lowRange;
    }

    public String getHighRange() {
        return highRange;
    }

    public String getSubHeading() {
        return subHeading;
    }

    public MaterialDesignIconView getAction() {
        return action;
    }
}
