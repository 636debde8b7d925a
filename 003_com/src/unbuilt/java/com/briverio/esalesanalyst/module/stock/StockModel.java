/*
 * Value holder for one stock row, with all eleven fields set once by the constructor and exposed
 * through getters only, so an instance never changes after creation. StockDetailReports reads the
 * product name, company, location, unit and quantity of each row.
 */
package com.briverio.esalesanalyst.module.stock;

public class StockModel {

    private int id;
    private String barCode;
    private String productName;
    private String companyName;
    private String location;
    private String productCategory;
    private String subCategory;
    private String uom;
    /**
     * May be NaN: the report skips a NaN quantity when totalling and prints an empty cell for it.
     */
    private double qty;
    private double lowQty;
    private double settingQty;

    public StockModel(int id, String barCode, String productName, String companyName, String location, String productCategory, String subCategory, String uom, double qty, double lowQty, double settingQty) {
        this.id = id;
        this.barCode = barCode;
        this.productName = productName;
        this.companyName = companyName;
        this.location = location;
        this.productCategory = productCategory;
        this.subCategory = subCategory;
        this.uom = uom;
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
