/*
 * Holds one row of invoice data for display: a number, a date, a customer name, an area, a bill
 * total and three icon nodes for print, report and return. Every value is set once in the
 * constructor and read back through getters. Only the date is kept inside a JavaFX ObjectProperty,
 * and its getter unwraps it to a plain LocalDate.
 */
package com.briverio.esalesanalyst.module.invoice;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class InvoiceDetailModel {
    
    private final int clmNo1;
    private ObjectProperty<LocalDate> clmDate;
    private final String clmCustomerName;
    private final String area;
    private final double clmTotalBill;
    /**
     * These are JavaFX icon nodes held per row, so each row needs its own instances; one node
     * cannot appear in two places in a scene graph at once.
     */
    private final MaterialDesignIconView clmPrint, clmReport, clmReturn;
    
    public InvoiceDetailModel(int clmNo1, LocalDate clmDate, String clmCustomerName, String area, double clmTotalBill, MaterialDesignIconView clmPrint, MaterialDesignIconView clmReport, MaterialDesignIconView clmReturn) {
        this.clmNo1 = clmNo1;
        // The date is wrapped in a SimpleObjectProperty, but this class offers no property
        // accessor, so callers only see the LocalDate value.
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmCustomerName = clmCustomerName;
        this.area = area;
        this.clmTotalBill = clmTotalBill;
        this.clmPrint = clmPrint;
        this.clmReport = clmReport;
        this.clmReturn = clmReturn;
    }
    
    public int getClmNo1() {
        return clmNo1;
    }
    
    public LocalDate getClmDate() {
        return clmDate.get();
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
    
    public MaterialDesignIconView getClmPrint() {
        return clmPrint;
    }
    
    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }
    
    public MaterialDesignIconView getClmReturn() {
        return clmReturn;
    }
}
