/*
 * Immutable row for the salesman summary table: one item's issued, returned and net sold
 * quantities with rate and amount, already scaled to the chosen unit before construction.
 */
package com.briverio.esalesanalyst.module.saleman.overall;

public class SalesmanOverAllModel {

    private final String itemName;
    private final double issueQty;
    private final double returnQty;
    private final double saleQty;
    private final double rate;
    private final double amount;

    /**
     * saleQty receives the net quantity, issued minus returned, and the getters are looked up by
     * name through the table's PropertyValueFactory bindings.
     */
    public SalesmanOverAllModel(String itemName, double issueQty, double returnQty, double saleQty, double rate, double amount) {
        this.itemName = itemName;
        this.issueQty = issueQty;
        this.returnQty = returnQty;
        this.saleQty = saleQty;
        this.rate = rate;
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public double getIssueQty() {
        return issueQty;
    }

    public double getReturnQty() {
        return returnQty;
    }

    public double getSaleQty() {
        return saleQty;
    }

    public double getRate() {
        return rate;
    }

    public double getAmount() {
        return amount;
    }

}
