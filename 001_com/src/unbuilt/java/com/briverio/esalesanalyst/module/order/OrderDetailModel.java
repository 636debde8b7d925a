/*
 * Holds one order's detail row for display and reporting: order number, date, supplier name,
 * ordered quantity, advance amount, payment method, bank name and description. All values are set
 * once by the constructor and only read back through getters. OrderDetailReport reads one of these
 * per table row to fill the cells of its PDF.
 */
package com.briverio.esalesanalyst.module.order;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class OrderDetailModel {

    private final int orderNo;
    /**
     * Only the date is wrapped in a JavaFX ObjectProperty and is not final; getDate unwraps it, so
     * callers get a plain LocalDate.
     */
    private ObjectProperty<LocalDate> date;
    private final String supplierName;
    private final double orderQty;
    private final double advAmount;
    private final String paymentMethod;
    private final String bankName;
    private final String description;

    public OrderDetailModel(int orderNo, LocalDate date, String supplierName, double orderQty, double advAmount,String paymentMethod, String bankName, String description) {
        this.orderNo = orderNo;
        // The passed LocalDate becomes the property's initial value; a null date gives a property
        // holding null.
        this.date = new SimpleObjectProperty(date);
        this.supplierName = supplierName;
        this.orderQty = orderQty;
        this.advAmount = advAmount;
        this.paymentMethod = paymentMethod;
        this.bankName = bankName;
        this.description = description;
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

    public double getAdvAmount() {
        return advAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBankName(){
        return bankName;
    }
    
    public String getDescription() {
        return description;
    }
    
}
