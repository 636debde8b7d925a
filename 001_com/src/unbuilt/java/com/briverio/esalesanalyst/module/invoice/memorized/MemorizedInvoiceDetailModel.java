/*
 * Carries one read-only row of a memorized-invoice listing: a row number, the invoice date, text
 * for invoice number, status, type, salesman, customer and area, the bill total, and two icon
 * views for print and report actions. All values are set in the constructor and there are no
 * setters. The date is wrapped in a SimpleObjectProperty, yet only its current value is exposed.
 * Callers therefore see a plain LocalDate and cannot bind to it.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class MemorizedInvoiceDetailModel {

    private final int clmNo1;
    /**
     * Not final, but assigned only in the constructor. getClmDate unwraps it with get(), so a null
     * date passed in comes back as null.
     */
    private ObjectProperty<LocalDate> clmDate;

    private final String clmInvoiceNo;

    private final String memorizedStatus;

    private final String clmInvoiceOn;

    private final String clmInvoiceType;

    private final String clmSalesMan;

    private final String clmCustomerName;

    private final String area;
    private final double clmTotalBill;

    private final MaterialDesignIconView clmPrint;


    private final MaterialDesignIconView clmReport;

    public MemorizedInvoiceDetailModel(int clmNo1, LocalDate clmDate, String clmInvoiceNo, String memorizedStatus, String clmInvoiceOn, String clmInvoiceType, String clmSalesMan, String clmCustomerName, String area, double clmTotalBill, MaterialDesignIconView clmPrint, MaterialDesignIconView clmReport) {
        this.clmNo1 = clmNo1;
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmInvoiceNo = clmInvoiceNo;
        this.memorizedStatus = memorizedStatus;
        this.clmInvoiceOn = clmInvoiceOn;
        this.clmInvoiceType = clmInvoiceType;
        this.clmSalesMan = clmSalesMan;
        this.clmCustomerName = clmCustomerName;
        this.area = area;

        this.clmTotalBill = clmTotalBill;
        this.clmPrint = clmPrint;
        this.clmReport = clmReport;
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

    public double getClmTotalBill() {
        return clmTotalBill;
    }

    /**
     * Returns clmPrint under the name BtnPrint. Anything that resolves this column by getter name
     * must use btnPrint, not clmPrint.
     */
    public MaterialDesignIconView getBtnPrint() {
        return clmPrint;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }
}
