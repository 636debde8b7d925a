/*
 * Holds one order's values as a fixed record, set once in the constructor and read back through
 * getters, so the order TableView<OrderDetailModel> and the order report read the same data. Every
 * field is final; only the date is wrapped in a JavaFX property, and getDate unwraps it again on
 * read.
 */
package com.briverio.esalesanalyst.module.order;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

//an object model for order record
public class OrderDetailModel {

    private final int orderNo;
    /**
     * Wrapped in a SimpleObjectProperty, but only the plain LocalDate is exposed, through getDate.
     */
    private final ObjectProperty<LocalDate> date;
    private final String supplierName;
    private final double orderQty;
    private final double estimatedPrice;
    private final double advAmount;
    private final String paymentMethod;
    private final String bankName;
    private final String description;
    /**
     * An icon node kept with each record; getReport hands back this same instance.
     */
    private final MaterialDesignIconView report;
    

    /**
     * Stores each argument as given with no checks; a null date is accepted and simply wrapped.
     */
    public OrderDetailModel(int orderNo, LocalDate date, String supplierName, double orderQty, double estimatedPrice, double advAmount, String paymentMethod, String bankName, String description, MaterialDesignIconView report) {
        this.orderNo = orderNo;
        this.date = new SimpleObjectProperty<>(date);
        this.supplierName = supplierName;
        this.orderQty = orderQty;
        this.estimatedPrice = estimatedPrice;
        this.advAmount = advAmount;
        this.paymentMethod = paymentMethod;
        this.bankName = bankName;
        this.description = description;
        this.report = report;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getSupplierName() {
        return supplierName;
    }

    public double getOrderQty() {
        return orderQty;
    }

    public double getEstimatedPrice() {
        return estimatedPrice;
    }

    public double getAdvAmount() {
        return advAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDescription() {
        return description;
    }

    public MaterialDesignIconView getReport() {
        return report;
    }

       
  
}
