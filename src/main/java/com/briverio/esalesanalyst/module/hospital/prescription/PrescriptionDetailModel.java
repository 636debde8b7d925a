/*
 * Holds one prescription visit row: patient identity, visit date and time, token, doctor and fee,
 * vital readings, clinical notes and two icon views. Every value is set once in the constructor
 * and read back through getters, and no setters exist. The date sits inside an ObjectProperty, but
 * only its current value is exposed. PrescriptionDetailReport reads these rows from a table,
 * prints a subset of the fields and sums doctorFee.
 */
package com.briverio.esalesanalyst.module.hospital.prescription;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Time;
import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PrescriptionDetailModel {

    private final String mrNo;
    /**
     * Wrapped in a property at construction, so callers of getDate see a plain LocalDate rather
     * than the property itself.
     */
    private final ObjectProperty<LocalDate> date;
    private final Time time;
    private final String name;
    private final String cnic;
    private final String opdNumber;
    private final int tokenNumber;
    private final String age;
    private final String gender;
    private final String address;
    private final String contactNumber;
    private final String doctorName;
    /**
     * Kept as a double because the report adds these values row by row into its total before
     * formatting.
     */
    private final double doctorFee;
    private final String status;
    /**
     * The vital readings are free text, so no unit, range or number format is checked here.
     */
    private final String temp;
    private final String bp;
    private final String hrPulse;
    private final String o2Sat;
    private final String weight;
    private final String height;
    private final String rr;
    private final String clinicalHistory;
    private final String drugAllergies;
    private final String pDiag;
    /**
     * The icon views are returned as the same instances that were passed in, and a JavaFX node can
     * sit in only one parent at a time, so each row needs its own.
     */
    private MaterialDesignIconView iconReport;
    private MaterialDesignIconView iconTokenReport;

    /**
     * Takes every field by position, and most parameters are Strings, so two swapped arguments
     * still compile. Null values are stored exactly as given.
     */
    public PrescriptionDetailModel(String mrNo, LocalDate date, Time time, String name, String cnic, String opdNumber, int tokenNumber, String age, String gender, String address, String contactNumber, String doctorName, double doctorFee, String status, String temp, String bp, String hrPulse, String o2Sat, String weight, String height, String rr, String clinicalHistory, String drugAllergies, String pDiag, MaterialDesignIconView iconReport, MaterialDesignIconView iconTokenReport) {
        this.mrNo = mrNo;
        // A null date gives a property that holds null, and getDate then returns null.
        this.date = new SimpleObjectProperty(date);
        this.time = time;
        this.name = name;
        this.cnic = cnic;
        this.opdNumber = opdNumber;
        this.tokenNumber = tokenNumber;
        this.age = age;
        this.gender = gender;
        this.address = address;
        this.contactNumber = contactNumber;
        this.doctorName = doctorName;
        this.doctorFee = doctorFee;
        this.status = status;
        this.temp = temp;
        this.bp = bp;
        this.hrPulse = hrPulse;
        this.o2Sat = o2Sat;
        this.weight = weight;
        this.height = height;
        this.rr = rr;
        this.clinicalHistory = clinicalHistory;
        this.drugAllergies = drugAllergies;
        this.pDiag = pDiag;
        this.iconReport = iconReport;
        this.iconTokenReport = iconTokenReport;
    }

    public String getMrNo() {
        return mrNo;
    }

    /**
     * Unwraps the property's current value, which stays the constructor's date because the
     * property is never handed out.
     */
    public LocalDate getDate() {
        return date.get();
    }

    public Time getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getCnic() {
        return cnic;
    }

    public String getOpdNumber() {
        return opdNumber;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public double getDoctorFee() {
        return doctorFee;
    }

    public String getStatus() {
        return status;
    }

    public String getTemp() {
        return temp;
    }

    public String getBp() {
        return bp;
    }

    public String getHrPulse() {
        return hrPulse;
    }

    public String getO2Sat() {
        return o2Sat;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getRr() {
        return rr;
    }

    public String getClinicalHistory() {
        return clinicalHistory;
    }

    public String getDrugAllergies() {
        return drugAllergies;
    }

    public String getpDiag() {
        return pDiag;
    }

    public MaterialDesignIconView getIconReport() {
        return iconReport;
    }

    public MaterialDesignIconView getIconTokenReport() {
        return iconTokenReport;
    }   
    
}
