/*
 * Plain stock row for the stock table. Each field is set once by the constructor and read back
 * through getters, with no setters. The stock detail report prints only the product name, company,
 * unit and quantity. The id, barcode, category and sub-category are carried on the row but not
 * printed there.
 */
package com.briverio.esalesanalyst.module.stock;

public class StockModel {

    private int id;
    private String barCode;
    private String productName;
    private String companyName;
    private String productCategory;
    private String subCategory;
    private String uom;
    /**
     * The stock report prints an empty cell when this is NaN and otherwise formats it through
     * Formatter.getQtyVal.
     */
    private double qty;

    public StockModel(int id, String barCode, String productName, String companyName, String productCategory, String subCategory, String uom, double qty) {
        this.id = id;
        this.barCode = barCode;
        this.productName = productName;
        this.companyName = companyName;
        this.productCategory = productCategory;
        this.subCategory = subCategory;
        this.uom = uom;
        this.qty = qty;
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

}
