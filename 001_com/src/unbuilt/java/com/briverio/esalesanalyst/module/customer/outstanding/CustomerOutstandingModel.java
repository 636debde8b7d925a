/*
 * Holds one customer's outstanding-balance row for a JavaFX table: name, invoice count, two
 * invoice amounts, receivable amount, area and two dates. All values are fixed when the object is
 * built and read back through plain getters. The two dates are kept inside ObjectProperty fields
 * and unwrapped by their getters, so callers only ever see LocalDate values.
 */
package com.briverio.esalesanalyst.module.customer.outstanding;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CustomerOutstandingModel {

            private final String customerName;
            private final int totalInvoices;
            private final double invoiceAmountPay;
            private final double invoiceAmountRem;
            /**
             * These two date fields are properties rather than plain values and are not final, but
             * the class exposes no setter or property accessor for them.
             */
            private ObjectProperty<LocalDate> lastInvoiceDate;
            private ObjectProperty<LocalDate> lastAdjustmentDate;
            private final String area;
            private final double receivableAmount;

            public CustomerOutstandingModel(String customerName, int totalInvoices, double invoiceAmountPay, double invoiceAmountRem, LocalDate lastInvoiceDate, LocalDate lastAdjustmentDate, String area, double receivableAmount) {
                        this.customerName = customerName;
                        this.totalInvoices = totalInvoices;
                        this.invoiceAmountPay = invoiceAmountPay;
                        this.invoiceAmountRem = invoiceAmountRem;
                        // A null date is accepted and stored inside the property, so the matching
                        // getter then returns null.
                        this.lastInvoiceDate = new SimpleObjectProperty(lastInvoiceDate);
                        this.lastAdjustmentDate = new SimpleObjectProperty(lastAdjustmentDate);
                        this.area = area;
                        this.receivableAmount = receivableAmount;
            }

            public String getCustomerName() {
                        return customerName;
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

}
