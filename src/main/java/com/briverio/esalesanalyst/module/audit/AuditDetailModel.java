/*
 * Holds one row of the audit table: the database id, the "Audit-<id>" label, the date, the
 * description and that row's own checkbox. The checkbox is stored as a live control, so isSelected
 * and isNotSelected read its current state.
 */
package com.briverio.esalesanalyst.module.audit;

import com.jfoenix.controls.JFXCheckBox;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class AuditDetailModel {

    private final int id;
    private final String auditId;
    /**
     * The date is wrapped in a property so that the table's "date" column finds it through
     * dateProperty().
     */
    private final ObjectProperty<LocalDate> date;
    private final String description;
    /**
     * The row's checkbox node, shown directly in the table's "not in audit" column.
     */
    private final JFXCheckBox chkSelectAll;

    public AuditDetailModel(int id, String auditId, LocalDate date, String description, JFXCheckBox chkSelectAll) {
        this.id = id;
        this.auditId = auditId;
        this.date = new SimpleObjectProperty<>(date);
        this.description = description;
        this.chkSelectAll = chkSelectAll;
    }

    public int getId() {
        return id;
    }

    public String getAuditId() {
        return auditId;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public JFXCheckBox getChkSelectAll() {
        return chkSelectAll;
    }

    public boolean isSelected() {
        return chkSelectAll.isSelected();
    }

    public boolean isNotSelected() {
        return !chkSelectAll.isSelected();
    }
}
