package com.briverio.esalesanalyst.module.product;

/**
 * Immutable product record; all fields are set once by the constructor and only read afterwards.
 */
public class ProductModel {

    private final int id;
    private final String barcode;
    private final String productName;
    private final String companyName;
    private final String description;
    /**
     * Named model here, but it is the product's model text shown in the Model column, not a JavaFX
     * or app model.
     */
    private final String model;
    private final String productType;
    private final String category;
    private final String subCategory;
    /**
     * Size and weight are kept as text, so values may carry units and are never parsed.
     */
    private final String uom;
    private final String location;
    private final String size;
    private final String weight;
    /**
     * A numeric tax value; what unit or scale it uses is decided wherever it is set or read.
     */
    private final double gstax;
    /**
     * A decimal, so fractional quantities are allowed.
     */
    private final double lowStockQty;
    /**
     * A whole number of days; no range is checked here, so zero or negative values pass through
     * unchanged.
     */
    private final int expiryDays;

    public ProductModel(int id, String barcode, String productName, String companyName, String description,
            String model, String productType, String category, String subCategory, String uom,
            String location, String size, String weight, double gstax, double lowStockQty, int expiryDays) {
        this.id = id;
        this.barcode = barcode;
        this.productName = productName;
        this.companyName = companyName;
        this.description = description;
        this.model = model;
        this.productType = productType;
        this.category = category;
        this.subCategory = subCategory;
        this.uom = uom;
        this.location = location;
        this.size = size;
        this.weight = weight;
        this.gstax = gstax;
        this.lowStockQty = lowStockQty;
        this.expiryDays = expiryDays;
    }

    public int getId() {
        return id;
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

    public String getModel() {
        return model;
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

    public String getLocation() {
        return location;
    }

    public String getSize() {
        return size;
    }

    public String getWeight() {
        return weight;
    }

    public double getGSTax() {
        return gstax;
    }

    public double getLowStockQty() {
        return lowStockQty;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

}
