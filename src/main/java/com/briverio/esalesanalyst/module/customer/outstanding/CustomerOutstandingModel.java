/*
 * Holds one customer's outstanding-balance summary as a row: invoice count, paid and remaining
 * invoice amounts, the last invoice and adjustment dates, area, receivable amount and an SMS
 * checkbox. All references are final with getters only. The two dates are wrapped in
 * ObjectProperty objects but returned as plain LocalDate values.
 */
package com.briverio.esalesanalyst.module.customer.outstanding;

import com.jfoenix.controls.JFXCheckBox;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerOutstandingModel {

    private final String customerName;
    private final String phoneNo;
    private final int totalInvoices;
    private final double invoiceAmountPay;
    private final double invoiceAmountRem;
    private final ObjectProperty<LocalDate> lastInvoiceDate;
    private final ObjectProperty<LocalDate> lastAdjustmentDate;
    private final String area;
    private final double receivableAmount;
    /**
     * A live JFoenix control rather than a boolean. The reference is final, but its checked state
     * can still change after construction, and the getter returns the same control object.
     */
    private final JFXCheckBox smsStatus;

    /**
     * Argument order matters: invoiceAmountPay and invoiceAmountRem are adjacent doubles, as are
     * the two LocalDates, so a swap compiles without error.
     */
    public CustomerOutstandingModel(String customerName, String phoneNo, int totalInvoices, double invoiceAmountPay, double invoiceAmountRem, LocalDate lastInvoiceDate, LocalDate lastAdjustmentDate, String area, double receivableAmount, JFXCheckBox smsStatus) {
        this.customerName = customerName;
        this.phoneNo = phoneNo;
        this.totalInvoices = totalInvoices;
        this.invoiceAmountPay = invoiceAmountPay;
        this.invoiceAmountRem = invoiceAmountRem;
        this.lastInvoiceDate = new SimpleObjectProperty<>(lastInvoiceDate);
        this.lastAdjustmentDate = new SimpleObjectProperty<>(lastAdjustmentDate);
        this.area = area;
        this.receivableAmount = receivableAmount;
        this.smsStatus = smsStatus;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getTotalInvoices() {
        return totalInvoices;
    }

    public double getInvoiceAmountPay() {
        return invoiceAmountPay;
    }

    public double getInvoiceAmountRem() {
        return invoiceAmountRem;
    }

    /**
     * Returns the wrapped value, which may be null if the row was built with no invoice date.
     */
    public LocalDate getLastInvoiceDate() {
        return lastInvoiceDate.get();
    }

    public LocalDate getLastAdjustmentDate() {
        return lastAdjustmentDate.get();
    }

    public String getArea() {
        return area;
    }

    public double getReceivableAmount() {
        return receivableAmount;
    }

    public JFXCheckBox getSmsStatus() {
        return smsStatus;
    }
}
