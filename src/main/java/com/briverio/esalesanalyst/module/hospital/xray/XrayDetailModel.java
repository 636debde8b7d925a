/*
 * Immutable row for a table of X-ray records, holding identifiers, patient and doctor details,
 * money amounts, an item count, discounts and two icon nodes for print and report actions that
 * travel with each row. All values are set once in the constructor and read back through plain
 * getters. XrayDetailReport in this package walks these rows and prints each one's id, date,
 * doctor name, patient name and paid amount, and it adds up the paid amounts for its total line.
 */
package com.briverio.esalesanalyst.module.hospital.xray;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class XrayDetailModel {

    private final int id;
    private final String mrNo;
    /**
     * Only the date is wrapped in an ObjectProperty, yet no property accessor is exposed, so
     * outside code can reach the date only through getDate and cannot observe or replace it.
     */
    private final ObjectProperty<LocalDate> date;
    private final String doctorName;
    private final String patientName;
    private final String patientAddress;
    private final String patientPhoneNo;
    private final double total;
    private final double paid;
    private final MaterialDesignIconView print;
    private final MaterialDesignIconView report;
    private final int noOfItem;
    /**
     * discountInPer and discountInRs are stored side by side exactly as given, and this class
     * never derives either one from the other or from total.
     */
    private final double discountInPer;
    private final double discountInRs;

    public XrayDetailModel(int id, String mrNo, LocalDate date, String doctorName, String patientName, String patientAddress, String patientPhoneNo, 
            double total, double paid, MaterialDesignIconView print, MaterialDesignIconView report, int noOfItem, double discountInPer, 
            double discountInRs) {
        this.id = id;
        this.mrNo = mrNo;
        this.date = new SimpleObjectProperty<>(date);
        this.doctorName = doctorName;
        this.patientName = patientName;
        this.patientAddress = patientAddress;
        this.patientPhoneNo = patientPhoneNo;
        this.total = total;
        this.paid = paid;
        this.print = print;
        this.report = report;
        this.noOfItem = noOfItem;
        this.discountInPer = discountInPer;
        this.discountInRs = discountInRs;
    }

    public int getId() {
        return id;
    }

    public String getMrNo() {
        return mrNo;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientAddress() {
        return patientAddress;
    }

    public String getPatientPhoneNo() {
        return patientPhoneNo;
    }

    public double getTotal() {
        return total;
    }

    public double getPaid() {
        return paid;
    }

    public MaterialDesignIconView getPrint() {
        return print;
    }

    public MaterialDesignIconView getReport() {
        return report;
    }

    public int getNoOfItem() {
        return noOfItem;
    }

    public double getDiscountInPer() {
        return discountInPer;
    }

    public double getDiscountInRs() {
        return discountInRs;
    }
}
