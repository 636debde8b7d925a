/*
 * Bundles a title label and five permission checkboxes (add, view, edit, delete, report) into one
 * object that can be passed around. Each getter returns the same control instance it was given, so
 * any change made through a getter acts on that control.
 */
package com.briverio.esalesanalyst.module.user.insert;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class UserInsertModel {

    private final Label lblTitle;
    private final CheckBox cbxAdd, cbxView, cbxEdit, cbxDelete, cbxReport;

    /**
     * References are stored as given, with no null checks; the fields are final, so a model stays
     * bound to one set of controls.
     */
    public UserInsertModel(Label lblTitle, CheckBox cbxAdd, CheckBox cbxView, CheckBox cbxEdit, CheckBox cbxDelete, CheckBox cbxReport) {
        this.lblTitle = lblTitle;
        this.cbxAdd = cbxAdd;
        this.cbxView = cbxView;
        this.cbxEdit = cbxEdit;
        this.cbxDelete = cbxDelete;
        this.cbxReport = cbxReport;
    }

    public Label getLblTitle() {
        return lblTitle;
    }

    public CheckBox getCbxAdd() {
        return cbxAdd;
    }

    public CheckBox getCbxView() {
        return cbxView;
    }

    public CheckBox getCbxEdit() {
        return cbxEdit;
    }

    public CheckBox getCbxDelete() {
        return cbxDelete;
    }

    public CheckBox getCbxReport() {
        return cbxReport;
    }

}
