/*
 * Immutable row for one bank, holding its name with deposit, withdraw, charges and balance
 * amounts. BankSummaryReport reads every getter for each table row, prints the values and adds
 * them into the report totals.
 */
package com.briverio.esalesanalyst.module.bank.summary;

public class BankSummaryModel {

	private final String bankName;
	private final double deposit;
	private final double withdraw;
	private final double charges;
	private final double balance;

	public BankSummaryModel(String bankName, double deposit, double withdraw, double charges, double balance) {
		super();
		this.bankName = bankName;
		this.deposit = deposit;
		this.withdraw = withdraw;
		this.charges = charges;
		this.balance = balance;
	}

	public String getBankName() {
		return bankName;
	}

	public double getDeposit() {
		return deposit;
	}

	public double getWithdraw() {
		return withdraw;
	}

	public double getCharges() {
		return charges;
	}

	public double getBalance() {
		return balance;
	}

}
