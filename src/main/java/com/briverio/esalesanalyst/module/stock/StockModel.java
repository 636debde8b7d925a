/*
 * Holds one stock record as twelve fields fixed at construction and read only through getters, so
 * an instance never changes after it is built.
 */
package com.briverio.esalesanalyst.module.stock;

public class StockModel {
    private final int id;
    private final String barCode;
    private final String productName;
    private final String companyName;
    private final String location;
    private final String productCategory;
    private final String subCategory;
    private final String uom;
    private final String packing;
    /**
     * The three quantities are doubles, so fractional amounts such as 2.5 are kept exactly as
     * given rather than rounded.
     */
    private final double qty;
    private final double lowQty;
    private final double settingQty;

    /**
     * Stores each argument as given with no checks, so null strings and negative or NaN quantities
     * pass through unchanged; the eight strings after the id share one type, so swapping two of
     * them still compiles.
     */
    public StockModel(int id, String barCode, String productName, String companyName, String location, String productCategory, String subCategory, String uom, String packing, double qty, double lowQty, double settingQty) {
        this.id = id;
        this.barCode = barCode;
        this.productName = productName;
        this.companyName = companyName;
        this.location = location;
        this.productCategory = productCategory;
        this.subCategory = subCategory;
        this.uom = uom;
        this.packing = packing;
        this.qty = qty;
        this.lowQty = lowQty;
        this.settingQty = settingQty;
    }

    public int getId() {
        return id;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocation() {
        return location;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getUom() {
        return uom;
    }

    public String getPacking() {
        return packing;
    }

    public double getQty() {
        return qty;
    }

    public double getLowQty() {
        return lowQty;
    }

    public double getSettingQty() {
        return settingQty;
    }
}
