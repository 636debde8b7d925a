/*
 * Holds one invoice row for the invoice-detail table: a fixed number, date, salesman, customer,
 * area, description and bill total, plus the icon views and check box that the row carries as UI
 * nodes. SalesDetailReport walks a TableView of these rows and reads the number, date, customer
 * name and total from each.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

import com.jfoenix.controls.JFXCheckBox;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class InvoiceDetailModel {

    private final int clmNo1;
    /**
     * Only the date is wrapped in an ObjectProperty, yet only its current value leaves through
     * getClmDate, so this class never hands out the property itself.
     */
    private final ObjectProperty<LocalDate> clmDate;
    private final String clmSalesman;
    private final String clmCustomerName;    
    private final String area;
    private final String description;
    private final double clmTotalBill;
    /**
     * The three icon views and the check box are JavaFX nodes held per row; a node can sit in only
     * one parent at a time, so each row needs its own instances.
     */
    private final MaterialDesignIconView clmPrint;
    private final MaterialDesignIconView clmReport;
    private final MaterialDesignIconView clmReturn;
    private final JFXCheckBox clmPrintStatus;

    public InvoiceDetailModel(int clmNo1, LocalDate clmDate, String clmSalesman, String clmCustomerName, 
            String area, String description, double clmTotalBill, MaterialDesignIconView clmPrint, 
            MaterialDesignIconView clmReport, MaterialDesignIconView clmReturn, JFXCheckBox clmPrintStatus) {
        this.clmNo1 = clmNo1;
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmSalesman = clmSalesman;
        this.clmCustomerName = clmCustomerName;
        this.area = area;
        this.description = description;
        this.clmTotalBill = clmTotalBill;
        this.clmPrint = clmPrint;
        this.clmReport = clmReport;
        this.clmReturn = clmReturn;
        this.clmPrintStatus = clmPrintStatus;
    }

    /**
     * The invoice number; SalesDetailReport uses it as the tbl_invoice id to look up that
     * invoice's charges, discount and tax.
     */
    public int getClmNo1() {
        return clmNo1;
    }

    public LocalDate getClmDate() {
        return clmDate.get();
    }

    public String getClmSalesman() {
        return clmSalesman;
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

    public MaterialDesignIconView getClmPrint() {
        return clmPrint;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }

    public MaterialDesignIconView getClmReturn() {
        return clmReturn;
    }

    public JFXCheckBox getClmPrintStatus() {
        return clmPrintStatus;
    }
    
    
}
