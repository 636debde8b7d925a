/*
 * Holds one purchase-return record: id, date, order and invoice numbers, supplier, discount, tax,
 * paid and balance amounts, description, payment method, bank, slip number and an icon node. Every
 * value is set once in the constructor and afterwards only read through getters with JavaBean
 * names.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseReturnDetailModel {
    
    private final int id;
    /**
     * Not final, but assigned only in the constructor; getDate returns the wrapped value, which is
     * null if a null date was passed.
     */
    private ObjectProperty<LocalDate> date;
    private final String orderNo;
    private final String invoiceNo;
    private final String supplierName;
    /**
     * discount, tax, paid and balance are stored exactly as passed; nothing here derives one from
     * another.
     */
    private final double discount;
    private final double tax;
    private final double paid;
    private final double balance;
    private final String description;
    private final String paymentMethod;
    private final String bankName;
    private final String slipNo;
    /**
     * A scene-graph node, and a JavaFX node can have only one parent at a time, so each record
     * needs its own icon instance if several are shown at once.
     */
    private final MaterialDesignIconView reportButton;
    
    public PurchaseReturnDetailModel(int id, LocalDate date, String orderNo, String invoiceNo, String supplierName, double discount, double tax, double paid, double balance, String description, String paymentMethod, String bankName, String slipNo, MaterialDesignIconView reportButton) {
        this.id = id;
        this.date = new SimpleObjectProperty<>(date);
        this.orderNo = orderNo;
        this.invoiceNo = invoiceNo;
        this.supplierName = supplierName;
        this.discount = discount;
        this.tax = tax;
        this.paid = paid;
        this.balance = balance;
        this.description = description;
        this.paymentMethod = paymentMethod;
        this.bankName = bankName;
        this.slipNo = slipNo;
        this.reportButton = reportButton;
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

    public MaterialDesignIconView getReportButton() {
        return reportButton;
    }
}
