/*
 * Holds one product record as an immutable value: all twenty-one fields are final and set once by
 * the constructor, each with a getter and none with a setter. ProductDetailReports reads only the
 * barcode, product name, company name and secondary unit from it when building the PDF table.
 */
package com.briverio.esalesanalyst.module.product.detail;

import java.time.LocalDate;

/**
 * No equals or hashCode is defined, so two records with identical values still compare as
 * different objects.
 */
public class ProductModel {

    private final int id;
    /**
     * Unlike the price-list row, the date is a plain final LocalDate rather than a JavaFX
     * property, so it is fixed at construction and nothing can observe changes to it.
     */
    private final LocalDate date;
    private final String barcode;
    private final String productName;
    private final String companyName;
    private final String description;
    /**
     * The product's secondary unit name (the column was called model before the multi-UOM
     * migration renamed it to sec_unit).
     */
    private final String secondaryUnit;
    private final String productType;
    private final String category;
    private final String subCategory;
    /**
     * Size is kept as text, so values may carry units and are never parsed here.
     */
    private final String uom;
    private final String productUnit;
    private final String location;
    private final String saleType;
    private final String sroScheduleNo;
    private final String size;
    /**
     * Stored as given; neither the constructor nor the getter checks its range.
     */
    private final double gstTax;
    /**
     * A decimal, so fractional quantities are allowed; NaN when the product has no maximum.
     */
    private final double maxQuantity;
    /**
     * Whole days, stored without validation, so zero or negative values pass through unchanged.
     */
    private final int expiryDays;
    private final String pctCode;
    private final String sroItemSerialNo;

    /**
     * The parameters put maxQuantity before gstTax, the reverse of the field order; both are
     * double, so a caller that swaps them still compiles and stores each value in the other's
     * field.
     */
    public ProductModel(int id, LocalDate date, String barcode, String productName, String companyName, String description,
            String secondaryUnit, String productType, String category, String subCategory, String uom, String productUnit,
            String location, String saleType, String sroScheduleNo, String size, double maxQuantity, double gstTax,
            int expiryDays, String pctCode, String sroItemSerialNo) {
        this.id = id;
        this.date = date;
        this.barcode = barcode;
        this.productName = productName;
        this.companyName = companyName;
        this.description = description;
        this.secondaryUnit = secondaryUnit;
        this.productType = productType;
        this.category = category;
        this.subCategory = subCategory;
        this.uom = uom;
        this.productUnit = productUnit;
        this.location = location;
        this.saleType = saleType;
        this.sroScheduleNo = sroScheduleNo;
        this.size = size;
        this.gstTax = gstTax;
        this.maxQuantity = maxQuantity;
        this.expiryDays = expiryDays;
        this.pctCode = pctCode;
        this.sroItemSerialNo = sroItemSerialNo;
    }

    public int getId() {
        return id;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public String getSecondaryUnit() {
        return secondaryUnit;
    }

    public String getProductType() {
        return productType;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getUom() {
        return uom;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public String getLocation() {
        return location;
    }

    public String getSaleType() {
        return saleType;
    }

    public String getSroScheduleNo() {
        return sroScheduleNo;
    }

    public String getSize() {
        return size;
    }

    public double getGstTax() {
        return gstTax;
    }

    public double getMaxQuantity() {
        return maxQuantity;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public String getPctCode() {
        return pctCode;
    }

    public String getSroItemSerialNo() {
        return sroItemSerialNo;
    }

}
