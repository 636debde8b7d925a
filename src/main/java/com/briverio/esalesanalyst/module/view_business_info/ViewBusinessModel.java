/*
 * Holds one row of tbl_buiz_info as fixed values for the business table and the edit form.
 * getBusinessData builds one per result row. The table's PropertyValueFactory columns find these
 * getters by property name, so "startingDate" must match getStartingDate. serialCode has no table
 * column and is read only when filling the edit form. Either date may be null when the database
 * value is null.
 */
package com.briverio.esalesanalyst.module.view_business_info;

import java.time.LocalDate;

public class ViewBusinessModel {

    private final String businessName;
    private final String serialCode;
    private final String contact;
    private final String address;
    private final String businessType;
    private final String description;
    private final LocalDate startingDate;
    private final LocalDate expiryDate;
    private final String expiryStatus;

    public ViewBusinessModel(String businessName, String serialCode, String contact, String address, String businessType, String description, LocalDate startingDate, LocalDate expiryDate, String expiryStatus) {
        this.businessName = businessName;
        this.serialCode = serialCode;
        this.contact = contact;
        this.address = address;
        this.businessType = businessType;
        this.description = description;
        this.startingDate = startingDate;
        this.expiryDate = expiryDate;
        this.expiryStatus = expiryStatus;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getSerialCode() {
        return serialCode;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getDescription() {
        return description;
    }

    public LocalDate getStartingDate() {
        return startingDate;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

}
