/*
 * Holds one purchase as a read-only row for a `TableView<PurchaseDetailModel>`. `PurchaseReport`
 * reads each row's id, date, supplier name, paid, balance and description to build its PDF table.
 * Every value is set once in the constructor and exposed only through getters, so changing a row
 * means building a new instance.
 */
package com.briverio.esalesanalyst.module.purchase.detail;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseDetailModel {

    private final int id;
    /**
     * Only field wrapped in a JavaFX property, but the class exposes just its value through
     * `getDate`, never the property itself.
     */
    private final ObjectProperty<LocalDate> date;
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
     * Each row carries its own icon node instances; a JavaFX node can have only one parent in a
     * scene graph.
     */
    private final MaterialDesignIconView reportButton;
    private final MaterialDesignIconView returnButton;

    /**
     * `invoiceNo` comes before `orderNo` here, the reverse of the field order; both are `String`,
     * so swapped arguments compile without error.
     */
    public PurchaseDetailModel(int id, LocalDate date, String invoiceNo, String orderNo, String supplierName, double discount, double tax, double paid, double balance, String description, String paymentMethod, String bankName, String slipNo, MaterialDesignIconView reportButton, MaterialDesignIconView returnButton) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.invoiceNo = invoiceNo;
        this.orderNo = orderNo;
        this.supplierName = supplierName;
        this.discount = discount;
        this.tax = tax;
        this.paid=paid;
        this.balance = balance;
        this.description = description;
        this.paymentMethod = paymentMethod;
        this.bankName = bankName;
        this.slipNo = slipNo;
        this.reportButton = reportButton;
        this.returnButton = returnButton;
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

    /**
     * `PurchaseReport` prints this as the cash purchase column and adds it into the cash total.
     */
    public double getPaid() {
        return paid;
    }

    /**
     * `PurchaseReport` prints this as the credit purchase column and adds it into the credit
     * total.
     */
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

    public MaterialDesignIconView getReportButton() {
        return reportButton;
    }

    public MaterialDesignIconView getReturnButton() {
        return returnButton;
    }

   
}
