/*
 * Holds one invoice return as values fixed in the constructor, with one getter per field.
 * InvoiceReturnReport reads the invoice number, date, customer, area and total through these
 * getters for each PDF row.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * One read-only row of the invoice return list; the getter names are the property names the
 * list's PropertyValueFactory columns look up.
 */
public class InvoiceReturnDetailModel {

    /**
     * The invoice number, which the report prints as the Bill # cell and also uses as the
     * invoice_id key when it looks up the return's paid and balance amounts.
     */
    private final int clmNo1;
    private final ObjectProperty<LocalDate> clmDate;
    private final String clmSalesman;
    private final String clmCustomerName;
    private final String area;
    private final String description;
    /**
     * The return's total, which the report prints in Total Return and adds to the grand total. It
     * is not the sum of cash and credit.
     */
    private final double clmTotalBill;
    /**
     * These icon nodes sit in the list's cells, and a JavaFX node has only one parent at a time,
     * so each row needs its own instances.
     */
    private final MaterialDesignIconView clmPrint;
    private final MaterialDesignIconView clmReport;

    public InvoiceReturnDetailModel(int clmNo1, LocalDate clmDate, String clmSalesman, String clmCustomerName,
        String area, String description, double clmTotalBill, MaterialDesignIconView clmPrint,
        MaterialDesignIconView clmReport) {
        this.clmNo1 = clmNo1;
        this.clmDate = new SimpleObjectProperty<>(clmDate);
        this.clmSalesman = clmSalesman;
        this.clmCustomerName = clmCustomerName;
        this.area = area;
        this.description = description;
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
}
