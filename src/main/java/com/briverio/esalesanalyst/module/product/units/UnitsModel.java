/*
 * Immutable value holder pairing an int serial number with a category string and a description
 * string; the constructor sets all three once and the getters hand them back unchanged, with no
 * null checks.
 */
package com.briverio.esalesanalyst.module.product.units;

public class UnitsModel {

    private final int clmSrNo;
    private final String ClmCategory;
    private final String clmDescription;

    public UnitsModel(int clmSrNo, String ClmCategory, String clmDescription) {
        this.clmSrNo = clmSrNo;
        this.ClmCategory = ClmCategory;
        this.clmDescription = clmDescription;
    }

    public int getClmSrNo() {
        return clmSrNo;
    }

    public String getClmCategory() {
        return ClmCategory;
    }

    public String getClmDescription() {
        return clmDescription;
    }
}
