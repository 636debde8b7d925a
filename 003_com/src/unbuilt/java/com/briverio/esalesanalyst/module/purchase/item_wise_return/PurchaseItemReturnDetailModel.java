/*
 * Holds one purchase return record as read-only values for display. Every field is set once in the
 * constructor and exposed through a getter, and the date alone is kept inside a JavaFX object
 * property, though only its current value is handed out.
 */
package com.briverio.esalesanalyst.module.purchase.item_wise_return;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseItemReturnDetailModel {

    private final int id;
    /**
     * The date is wrapped in a property rather than stored as a final LocalDate, but no property
     * accessor exists, so callers can read the value and cannot bind to it.
     */
    private ObjectProperty<LocalDate> date;
    private final String orderNo;
    private final String invoiceNo;
    private final String supplierName;
    private final double discount;
    private final double tax;
    private final double paid;
    private final double balance;
    private final String description;
    private final String paymentMethod;
    private final String bankName;
    private final String slipNo;

    /**
     * Takes invoiceNo before orderNo, the reverse of the field order, so a call that passes those
     * two strings positionally in the wrong order swaps them with no compile error.
     */
    public PurchaseItemReturnDetailModel(int id, LocalDate date, String invoiceNo, String orderNo, String supplierName, double discount, double tax, double paid, double balance, String description, String paymentMethod, String bankName, String slipNo) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.invoiceNo = invoiceNo;
        this.orderNo = orderNo;
        this.supplierName = supplierName;
        this.discount = discount;
        this.tax = tax;
        this.paid = paid;
        this.balance = balance;
        this.description = description;
        this.paymentMethod = paymentMethod;
        this.bankName = bankName;
        this.slipNo = slipNo;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTax() {
        return tax;
    }

    public double getPaid() {
        return paid;
    }

    public double getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBankName() {
        return bankName;
    }

    public String getSlipNo() {
        return slipNo;
    }

}
