/*
 * Holds one immutable row of the salesman summary: a name, an invoice count, and the sale, sale
 * return, net sale and expense amounts read from the database view. SalesManDetail's columns call
 * these getters by property name, so a renamed getter must keep matching its column's string.
 */
package com.briverio.esalesanalyst.module.saleman;

public class SalesManModel {

    private final String name;
    private final int noOfInvoices;
    private final double sale;
    private final double saleReturn;
    private final double netSale;
    private final double expense;

    public SalesManModel(String name, int noOfInvoices, double sale, double saleReturn, double netSale, double expense) {
        this.name = name;
        this.noOfInvoices = noOfInvoices;
        this.sale = sale;
        this.saleReturn = saleReturn;
        this.netSale = netSale;
        this.expense = expense;
    }

    public String getName() {
        return name;
    }

    public int getNoOfInvoices() {
        return noOfInvoices;
    }

    public double getSale() {
        return sale;
    }

    public double getSaleReturn() {
        return saleReturn;
    }

    public double getNetSale() {
        return netSale;
    }

    public double getExpense() {
        return expense;
    }

}
