/*
 * Holds one row for either table: a supplier row (id, name, phone) or a product row (id, barcode,
 * name, company). The constructor used decides which group is set, and the other group stays 0 or
 * null. The getter names must match the property strings given to PropertyValueFactory.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier;

public class ProductAssignModel {

    private int clmSupplierId;
    private String clmSupplierName, clmPhone;

    private int clmProductId;
    private String clmBarcode, clmProductName, clmCompanyName;

    public ProductAssignModel(int clmSupplierId, String clmSupplierName, String clmPhone) {
        this.clmSupplierId = clmSupplierId;
        this.clmSupplierName = clmSupplierName;
        this.clmPhone = clmPhone;
    }

    /**
     * It differs from the supplier constructor only by its extra string argument, so the argument
     * count chooses the kind of row.
     */
    public ProductAssignModel(int clmProductId, String clmBarcode, String clmProductName, String clmCompanyName) {
        this.clmProductId = clmProductId;
        this.clmBarcode = clmBarcode;
        this.clmProductName = clmProductName;
        this.clmCompanyName = clmCompanyName;
    }

    public int getClmSupplierId() {
        return clmSupplierId;
    }

    public String getClmSupplierName() {
        return clmSupplierName;
    }

    public String getClmPhone() {
        return clmPhone;
    }

    public int getClmProductId() {
        return clmProductId;
    }

    public String getClmBarcode() {
        return clmBarcode;
    }

    public String getClmProductName() {
        return clmProductName;
    }

    public String getClmCompanyName() {
        return clmCompanyName;
    }

}
