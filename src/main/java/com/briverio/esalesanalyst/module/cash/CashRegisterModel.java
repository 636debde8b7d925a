/*
 * Immutable row of the cash register table, holding an id, a date, a description, money in, money
 * out and an ids string. CashRegisterReport reads the date, the description and both amounts, and
 * derives the running balance itself.
 */
package com.briverio.esalesanalyst.module.cash;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CashRegisterModel {

	private final int id;
	/**
	 * Wrapped in an ObjectProperty, yet only the plain value is exposed, through getDate.
	 */
	private final ObjectProperty<LocalDate> date;
	private final String description;
	private final double paymentIn;
	private final double paymentOut;
	private final String ids;

	public CashRegisterModel(int id, LocalDate date, String description, double paymentIn, double paymentOut,
			String ids) {
		super();
		this.id = id;
		this.date = new SimpleObjectProperty<LocalDate>(date);
		this.description = description;
		this.paymentIn = paymentIn;
		this.paymentOut = paymentOut;
		this.ids = ids;
	}

	public int getId() {
		return id;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public String getDescription() {
		return description;
	}

	public double getPaymentIn() {
		return paymentIn;
	}

	public double getPaymentOut() {
		return paymentOut;
	}

	public String getIds() {
		return ids;
	}

}
