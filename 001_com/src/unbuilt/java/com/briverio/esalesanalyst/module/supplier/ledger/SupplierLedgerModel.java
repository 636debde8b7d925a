/*
 * Carries one row for either of two tables: the ledger constructor fills the date, invoice number,
 * description, signed amount, comment and a string passed in as insErr, while the supplier
 * constructor fills only serial, name and phone. Fields of the other set keep their defaults (0 or
 * null), and the getters just return them.
 */
package com.briverio.esalesanalyst.module.supplier.ledger;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SupplierLedgerModel {

  private int clmSerialLedger;
  /**
   * Only the ledger constructor sets this property, so getClmDate must only be called on ledger
   * rows; on a supplier row the property is null and the call fails.
   */
  private ObjectProperty<LocalDate> clmDate;
  private String clminvoiceno;
  private String clmDescription;
  private double clmAmount;
  private String clmComment;
  private String clmIDS;

  private int clmSerialSupplier;
  private String clmname;
  private String clmphone;

  public SupplierLedgerModel(int srno, LocalDate date, String invoiceno, String description, double amount, String comment, String insErr) {
    this.clmSerialLedger = srno;
    this.clmDate = new SimpleObjectProperty(date);
    this.clminvoiceno = invoiceno;
    this.clmDescription = description;
    this.clmAmount = amount;
    this.clmComment = comment;
    this.clmIDS = insErr;
  }

  public SupplierLedgerModel(int srno, String name, String phone) {
    this.clmSerialSupplier = srno;
    this.clmname = name;
    this.clmphone = phone;
  }

  public int getClmSerialLedger() {
    return clmSerialLedger;
  }

  public LocalDate getClmDate() {
    return clmDate.get();
  }

  public String getClminvoiceno() {
    return clminvoiceno;
  }

  public String getClmDescription() {
    return clmDescription;
  }

  public double getClmAmount() {
    return clmAmount;
  }

  public String getClmComment() {
    return clmComment;
  }

  public String getClmIDS() {
    return clmIDS;
  }

  public int getClmSerialSupplier() {
    return clmSerialSupplier;
  }

  public String getClmname() {
    return clmname;
  }

  public String getClmphone() {
    return clmphone;
  }

}
