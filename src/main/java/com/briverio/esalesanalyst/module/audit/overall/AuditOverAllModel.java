/*
 * An immutable row of one audit line for the overall detail table, holding product text, packing
 * size, unit and three stock quantities.
 */
package com.briverio.esalesanalyst.module.audit.overall;

public class AuditOverAllModel {

    private final String barCode;
    private final String item;
    private final int packing;
    private final String uom;
    private final double stockInSystem;
    private final double physicalStock;
    /**
     * Stored as passed; the caller fills it with system stock minus physical stock, so 10 and 7
     * give 3.
     */
    private final double quantityDeference;

    public AuditOverAllModel(String barCode, String item, int packing, String uom, double stockInSystem, double physicalStock, double quantityDeference) {
        this.barCode = barCode;
        this.item = item;
        this.packing = packing;
        this.uom = uom;
        this.stockInSystem = stockInSystem;
        this.physicalStock = physicalStock;
        this.quantityDeference = quantityDeference;
    }

    /**
     * The table's PropertyValueFactory strings resolve to these getter names, so renaming one
     * blanks its column.
     */
    public String getBarCode() {
        return barCode;
    }

    public String getItem() {
        return item;
    }

    public int getPacking() {
        return packing;
    }

    public String getUom() {
        return uom;
    }

    public double getStockInSystem() {
        return stockInSystem;
    }

    public double getPhysicalStock() {
        return physicalStock;
    }

    public double getQuantityDeference() {
        return quantityDeference;
    }
}
