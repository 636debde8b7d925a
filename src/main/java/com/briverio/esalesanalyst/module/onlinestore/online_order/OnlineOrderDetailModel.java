/*
 * Holds one row of the orders table, built once per result row in `getDataList` and never changed
 * afterwards. The table's cell factories read it through the `getClm...` getters. `clmDateTime`
 * and `clmDescription` are not bound to any column; they are copied into the detail view on a
 * double-click.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order;

import java.time.LocalDate;

import javafx.scene.control.ComboBox;

public class OnlineOrderDetailModel {
    private final int clmOrderNo;
    private final LocalDate clmDate;
    private final String clmDateTime;
    private final String clmOrderBy;
    private final String clmAddress;
    private final String clmOrderType;
    private final String clmDescription;
    private final double clmTotal;
    /**
     * This is the live control shown in the status column, and its listener writes each change to
     * the database.
     */
    private final ComboBox<String> clmStatus;

    public OnlineOrderDetailModel(int clmOrderNo, LocalDate clmDate, String clmDateTime, String clmOrderBy, String clmAddress,
                                  String clmOrderType, String clmDescription, double clmTotal, ComboBox<String> clmStatus) {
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

    public ComboBox<String> getClmStatus() {
        return clmStatus;
    }
}
