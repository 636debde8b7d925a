/*
 * Holds one row of item-wise return detail: a number, a date, salesman, customer, area,
 * description, bill total and two icon nodes. Every value is fixed at construction; the date alone
 * is wrapped in an ObjectProperty, and its getter unwraps it.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ItemWiseReturnDetailModel {

    private final int clmNo1;
    private final String clmSalesman;
    private final String clmCustomerName;
    private final String area;
    private final String description;
    private final double clmTotalBill;
    private final MaterialDesignIconView clmPrint;
    private final MaterialDesignIconView clmReport;
    /**
     * Not final, but nothing in this class reassigns it. No accessor exposes the property itself,
     * so callers can only read its current value through getClmDate.
     */
    private ObjectProperty<LocalDate> clmDate;

    public ItemWiseReturnDetailModel(int clmNo1, LocalDate clmDate, String clmSalesman, String clmCustomerName,
        String area, String description, double clmTotalBill, MaterialDesignIconView clmPrint,
        MaterialDesignIconView clmReport) {
        this.clmNo1 = clmNo1;
        // A null date is accepted; the property then holds null and getClmDate returns null.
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

    /**
     * Returns the icon node passed to the constructor. A JavaFX node can have only one parent, so
     * each row needs its own icon instances.
     */
    public MaterialDesignIconView getClmPrint() {
        return clmPrint;
    }

    public MaterialDesignIconView getClmReport() {
        return clmReport;
    }
}
