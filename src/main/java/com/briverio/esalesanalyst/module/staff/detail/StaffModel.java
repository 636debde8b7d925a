/*
 * Holds one staff row that is shown in a table and read by the staff PDF report; all values are
 * fixed at construction.
 */
package com.briverio.esalesanalyst.module.staff.detail;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class StaffModel {
    private final int id;
  private final String clmName;
        private final String clmDesignation;
         private final String clmPhone;
          private final String clmCnic;
           private final String clmAddress;
            private final double salary;
            private final double basicPay;
            private final String salaryType;
            /**
             * The joining date is wrapped in a property, but callers only ever receive its plain
             * value through the getter.
             */
            private final ObjectProperty<LocalDate> clmDateJoining;
    /**
     * The parameter order differs from the field order: salaryType comes before the joining date
     * and basicPay is last, so callers must keep the two doubles and the string in exactly these
     * positions.
     */
    public StaffModel(final int id,final String clmName,final String clmDesignation,final String clmPhone,final String clmCnic,final String clmAddress,final double salary,final String salaryType,final LocalDate clmDateJoining,final double basicPay) {
        this.id = id;
        this.clmName = clmName;
        this.clmDesignation=clmDesignation;
         this.clmPhone=clmPhone;
          this.clmCnic=clmCnic;
          this.clmAddress=clmAddress;
          this.salary=salary;
          this.salaryType=salaryType;
          this.clmDateJoining= new SimpleObjectProperty<>(clmDateJoining);
          this.basicPay=basicPay;
    }

        public int getId() {
            return id;
        }
        public String getClmName() {
            return clmName;
        }
public String getClmDesignation() {
            return clmDesignation;
        }
public String getClmPhone() {
            return clmPhone;
        }
public String getClmCnic() {
            return clmCnic;
        }
public String getClmAddress() {
            return clmAddress;
        }
public double getSalary() {
            return salary;
        }
        public String getSalaryType() {
            return salaryType;
        }   
/**
 * Returns the property's current value, which is null if the constructor was given a null date.
 */
public LocalDate getClmDateJoining() {
            return clmDateJoining.get();
        }
public double getBasicPay() {
            return basicPay;
        }
    
}
