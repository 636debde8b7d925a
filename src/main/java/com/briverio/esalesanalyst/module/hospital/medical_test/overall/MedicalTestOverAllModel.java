/*
 * Holds one fixed row of test data, namely a test name, a price and a report number that defaults
 * to 0, and supplies the rows the detail report reads from its TableView.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.overall;

public class MedicalTestOverAllModel {

    private final int reportNo;
    private final String testName;
    private final double price;

    /**
     * Used when no report number is known; getReportNo then returns 0.
     */
    public MedicalTestOverAllModel(String testName, double price) {
        this.reportNo = 0;
        this.testName = testName;
        this.price = price;
    }

    public MedicalTestOverAllModel(int reportNo, String testName, double price) {
        this.reportNo = reportNo;
        this.testName = testName;
        this.price = price;
    }

    public int getReportNo() {
        return reportNo;
    }

    public String getTestName() {
        return testName;
    }

    public double getPrice() {
        return price;
    }

}
