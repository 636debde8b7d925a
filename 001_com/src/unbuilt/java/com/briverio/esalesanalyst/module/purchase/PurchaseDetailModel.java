/*
 * Holds one read-only row of purchase data for a table: identifiers, supplier, amounts, payment
 * details and two icon views used as per-row buttons. Every field is set once in the constructor
 * and read through getters. PurchaseReport reads the id, date, supplier, paid, balance and
 * description of each row to build its PDF.
 */
package com.briverio.esalesanalyst.module.purchase;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PurchaseDetailModel {

	private final int id;
	private final String orderNo;
	private final String invoiceNo;
	private final String supplierName;
	private final double discount;
	private final double tax;
	private final double paid;
	private final double balance;
	private final String description;

	private final String paymentMethod;
	private final String bankName;
	private final String slipNo;

	/**
	 * This is the only non-final field. The date is wrapped in an ObjectProperty, but nothing
	 * exposes the property, so callers only ever see the LocalDate returned by getDate.
	 */
	private ObjectProperty<LocalDate> date;

	private final MaterialDesignIconView reportButton;
	private final MaterialDesignIconView returnButton;

	/**
	 * The argument order differs from the field order: date comes second and invoiceNo comes
	 * before orderNo, so swapping those two strings still compiles.
	 */
	public PurchaseDetailModel(int id, LocalDate date, String invoiceNo, String orderNo, String supplierName, double discount, double tax, double paid, double balance, String description, String paymentMethod, String bankName, String slipNo, MaterialDesignIconView reportButton, MaterialDesignIconView returnButton) {
		this.id = id;
		this.date = new SimpleObjectProperty<>(date);
		this.invoiceNo = invoiceNo;
		this.orderNo = orderNo;
		this.supplierName = supplierName;
		this.discount = discount;
		this.tax = tax;
		this.paid = paid;
		this.balance = balance;
		this.description = description;
		this.paymentMethod = paymentMethod;
		this.bankName = bankName;
		this.slipNo = slipNo;
		this.reportButton = reportButton;
		this.returnButton = returnButton;
	}

	public int getId() {
		return id;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public double getDiscount() {
		return discount;
	}

	public double getTax() {
		return tax;
	}

	public double getPaid() {
		return paid;
	}

	/**
	 * Returns the balance passed in by the caller; the report prints it in the Credit Purchase
	 * column.
	 */
	public double getBalance() {
		return balance;
	}

	public String getDescription() {
		return description;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getBankName() {
		return bankName;
	}

	public String getSlipNo() {
		return slipNo;
	}

	public MaterialDesignIconView getReportButton() {
		return reportButton;
	}

	public MaterialDesignIconView getReturnButton() {
		return returnButton;
	}

}
