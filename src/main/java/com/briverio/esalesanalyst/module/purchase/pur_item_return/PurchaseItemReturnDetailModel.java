/*
 * Holds one purchase item return record as a read-only row for the JavaFX TableView that
 * PurchaseItemReturnReport walks to build its PDF. Every value is set once in the constructor and
 * read back through getters. Only the date is wrapped in an ObjectProperty, and getDate unwraps it
 * to a plain LocalDate.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseItemReturnDetailModel {
    
    private final int id;
    private final ObjectProperty<LocalDate> date;
    /**
     * The constructor takes invoiceNo before orderNo, the reverse of this declaration order, so
     * callers must follow the constructor's parameter order, not this line.
     */
    private final String orderNo, invoiceNo, supplierName, description, paymentMethod, bankName, slipNo;
    private final double discount, tax, paid, balance;
    /**
     * A JavaFX node kept with the row; getReportButton returns this same instance every time.
     */
    private final MaterialDesignIconView reportButton;

    public PurchaseItemReturnDetailModel(int id, LocalDate date, String invoiceNo, String orderNo, String supplierName, double discount,
            double tax, double paid, double balance, String description, String paymentMethod, String bankName,
            String slipNo, MaterialDesignIconView reportButton) {
        this.id = id;
        // The property is created here, and no setter is exposed, so the date cannot be changed
        // through this class after construction.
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
