/*
 * Immutable row for the X-ray overview table holding a report number, test name and price; the
 * two-argument constructor sets the report number to 0.
 */
package com.briverio.esalesanalyst.module.hospital.xray.overall;

public class XrayOverAllModel {

    private final int reportNo;
    private final String testName;
    private final double price;

    public XrayOverAllModel(String testName, double price) {
        this.reportNo = 0;
        this.testName = testName;
        this.price = price;
    }

    public XrayOverAllModel(int reportNo, String testName, double price) {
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
