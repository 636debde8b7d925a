/*
 * Holds one row of a memorized-invoice listing as fixed values: a row number, date, invoice
 * number, status, names, area, description and bill total, plus the print and report icons and the
 * print-status check box shown in that row. The constructor sets every field once and no setter
 * exists, so a row never changes after it is built; callers only read it through the getters.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import com.jfoenix.controls.JFXCheckBox;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class MemorizedInvoiceDetailModel {
    private final int clmNo1;
    /**
     * The date alone is wrapped in a JavaFX object property, but the property itself is never
     * exposed, so nothing can observe or replace it; only its current value is handed out.
     */
    private final ObjectProperty<LocalDate> clmDate;
    private final String clmInvoiceNo;
    private final String memorizedStatus;
    private final String clmInvoiceOn;
    private final String clmInvoiceType;
    private final String clmSalesMan;
    private final String clmCustomerName;
    private final String area;
    private final String description;
    private final double clmTotalBill;
    /**
     * These three fields hold JavaFX nodes rather than data, and a node can sit in only one parent
     * at a time, so each row needs its own icon and check box instances.
     */
    private final MaterialDesignIconView clmPrint;
    private final MaterialDesignIconView clmReport;
    private final JFXCheckBox clmPrintStatus;

    public MemorizedInvoiceDetailModel(int clmNo1, LocalDate clmDate, String clmInvoiceNo, String memorizedStatus, String clmInvoiceOn, String clmInvoiceType, String clmSalesMan, String clmCustomerName, String area, String description, double clmTotalBill, MaterialDesignIconView clmPrint, MaterialDesignIconView clmReport, JFXCheckBox clmPrintStatus) {
        this.clmNo1 = clmNo1;
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmInvoiceNo = clmInvoiceNo;
        this.memorizedStatus = memorizedStatus;
        this.clmInvoiceOn = clmInvoiceOn;
        this.clmInvoiceType = clmInvoiceType;
        this.clmSalesMan = clmSalesMan;
        this.clmCustomerName = clmCustomerName;
        this.area = area;
        this.description = description;
        this.clmTotalBill = clmTotalBill;
        this.clmPrint = clmPrint;
        this.clmReport = clmReport;
        this.clmPrintStatus = clmPrintStatus;
    }

    public int getClmNo1() {
        return clmNo1;
    }

    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmInvoiceNo() {
        return clmInvoiceNo;
    }

    public String getMemorizedStatus() {
        return memorizedStatus;
    }

    public String getClmInvoiceOn() {
        return clmInvoiceOn;
    }

    public String getClmInvoiceType() {
        return clmInvoiceType;
    }

    public String getClmSalesMan() {
        return clmSalesMan;
    }

    public String getClmCustomerName() {
        return clmCustomerName;
    }

    public String getArea() {
        return area;
    }

    public String getDescription() {
        return description;
    }

    public double getClmTotalBill() {
        return clmTotalBill;
    }

    /**
     * The getter name differs from the field, so any lookup by bean property name finds this value
     * as btnPrint, not clmPrint.
     */
    public MaterialDesignIconView getBtnPrint() {
        return clmPrint;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }

    public JFXCheckBox getClmPrintStatus() {
        return clmPrintStatus;
    }
}
