/*
 * Holds one row of the order table, built once per result row in getDataList and read back through
 * getters by the column value factories and the double-click handler. The status is kept as a live
 * ComboBox rather than text, so the cell shows the control and its listener persists changes.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order;

import java.time.LocalDate;

import javafx.scene.control.ComboBox;

public class OnlineOrderDetailModel {
    private int clmOrderNo;
    private LocalDate clmDate;
    private String clmDateTime, clmOrderBy, clmAddress, clmOrderType, clmDescription;
    private double clmTotal;
    /**
     * The current status is read from this control's value; it is not stored separately.
     */
    private ComboBox clmStatus;

    /**
     * The argument order matches the call in getDataList; clmDateTime is preformatted text, not a
     * timestamp.
     */
    public OnlineOrderDetailModel(int clmOrderNo, LocalDate clmDate, String clmDateTime, String clmOrderBy, String clmAddress, String clmOrderType, String clmDescription, double clmTotal, ComboBox clmStatus) {
        this.clmOrderNo = clmOrderNo;
        this.clmDate = clmDate;
        this.clmDateTime = clmDateTime;
        this.clmOrderBy = clmOrderBy;
        this.clmAddress = clmAddress;
        this.clmOrderType = clmOrderType;
        this.clmDescription = clmDescription;
        this.clmTotal = clmTotal;
        this.clmStatus = clmStatus;
    }

    public int getClmOrderNo() {
        return clmOrderNo;
    }

    public LocalDate getClmDate() {
        return clmDate;
    }

    public String getClmDateTime() {
        return clmDateTime;
    }

    public String getClmOrderBy() {
        return clmOrderBy;
    }

    public String getClmAddress() {
        return clmAddress;
    }

    public String getClmOrderType() {
        return clmOrderType;
    }

    public String getClmDescription() {
        return clmDescription;
    }

    public double getClmTotal() {
        return clmTotal;
    }

    public ComboBox getClmStatus() {
        return clmStatus;
    }
    
}
