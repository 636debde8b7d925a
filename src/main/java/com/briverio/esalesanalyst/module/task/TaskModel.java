/*
 * Holds one row of the task table: serial number, assignment and finish dates, task name, who
 * assigned it and to whom, status, description and an icon for the report column. TaskDetailReport
 * reads the getters to fill each PDF row.
 */
package com.briverio.esalesanalyst.module.task;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TaskModel {
    private final int clmSrNo;
    /**
     * Both dates are wrapped in ObjectProperty, but only the current value is exposed, through
     * getClmAssign and getClmFinished; no property accessor is shown.
     */
    private final ObjectProperty<LocalDate> clmAssign;
    private final String clmName;
    private final String clmAssignBy;
    private final String clmAssignTo;
    private final String clmStatus;
    private final ObjectProperty<LocalDate> clmFinished;
     public String clmDescription;
    /**
     * Stored as given and returned by getClmReport; the PDF report does not read it.
     */
    private MaterialDesignIconView clmReport;
    
    public TaskModel(int clmSrNo, LocalDate clmAssign, String clmName, String clmAssignBy, String clmAssignTo, String clmStatus, LocalDate clmFinished, String clmDescription, MaterialDesignIconView clmReport) {
        this.clmSrNo = clmSrNo;
        this.clmAssign = new SimpleObjectProperty<>(clmAssign);
        this.clmName = clmName;
        this.clmAssignBy = clmAssignBy;
        this.clmAssignTo = clmAssignTo;
        this.clmStatus = clmStatus;
        this.clmFinished = new SimpleObjectProperty<>(clmFinished);
         this.clmDescription = clmDescription;
        this.clmReport = clmReport;
    }

    public int getClmSrNo() {
        return clmSrNo;
    }

    /**
     * Returns the property's current value, which is null if the constructor received null.
     */
    public LocalDate getClmAssign() {
        return clmAssign.get();
    }

    public String getClmName() {
        return clmName;
    }

    public String getClmAssignBy() {
        return clmAssignBy;
    }

    public String getClmAssignTo() {
        return clmAssignTo;
    }

    public String getClmStatus() {
        return clmStatus;
    }

    public LocalDate getClmFinished() {
        return clmFinished.get();
    }
     public String getClmDescription() {
        return clmDescription;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }
    
}
