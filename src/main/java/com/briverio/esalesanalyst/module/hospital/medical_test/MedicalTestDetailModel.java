/*
 * Holds one medical test record for a table row: patient and doctor details, amounts, discounts
 * and item count, together with JavaFX nodes (a box of tests and three icons) that the row
 * displays. Every value is set once by the constructor and returned by plain getters; nothing is
 * computed here. MedicalTestDetailReport reads the id, date, doctor name, patient name and paid
 * amount from these rows when it builds its PDF.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Time;
import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.VBox;

public class MedicalTestDetailModel {

    private final int id;
    private final String mrNo;
    /**
     * The date is kept in an ObjectProperty, but the class exposes only its value through getDate,
     * so callers get a plain LocalDate and cannot observe or replace the property.
     */
    private final ObjectProperty<LocalDate> date;
    private final Time time;
    private final String doctorName;
    private final String patientName;
    private final String patientAddress;
    private final String patientPhoneNo;
    private final String patientCNIC;
    private final double total;
    private final double paid;
    /**
     * Filled from the constructor's vbxItems parameter; the reference is stored as passed, so the
     * row shows that same VBox instance.
     */
    private final VBox vbxTests;
    private final MaterialDesignIconView print, report, testReport;
    private final int noOfItem;
    /**
     * The discount is carried both as a percentage and as an amount; this class does not relate
     * the two to each other or to total and paid.
     */
    private final double discountInPer, discountInRs;

    /**
     * Order matters for same-typed arguments: total comes before paid, and the icons are print,
     * report, then testReport; swapping them still compiles but mislabels the row.
     */
    public MedicalTestDetailModel(int id, String mrNo, LocalDate dateModel, Time time, String doctorName, String patientName, String patientAddress, 
            String patientPhoneNo, String patientCNIC,double total, double paid, VBox vbxItems, MaterialDesignIconView print, MaterialDesignIconView report,
            MaterialDesignIconView testReport, int noOfItem, double discountInPer, double discountInRs) {
        
        this.id = id;
        this.mrNo = mrNo;
        this.date = new SimpleObjectProperty<>(dateModel);
        this.time = time;        
        this.doctorName = doctorName;
        this.patientName = patientName;
        this.patientAddress = patientAddress;
        this.patientPhoneNo = patientPhoneNo;
        this.patientCNIC = patientCNIC;
        this.total = total;
        this.paid = paid;
        this.vbxTests = vbxItems;
        this.print = print;
        this.report = report;
        this.testReport = testReport;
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

    public Time getTime() {
        return time;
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

    public String getPatientCNIC() {
        return patientCNIC;
    }

    public double getTotal() {
        return total;
    }

    public double getPaid() {
        return paid;
    }

    public VBox getVbxTests() {
        return vbxTests;
    }

    public MaterialDesignIconView getPrint() {
        return print;
    }

    public MaterialDesignIconView getReport() {
        return report;
    }

    public MaterialDesignIconView getTestReport() {
        return testReport;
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
