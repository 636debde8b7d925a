/*
 * Tests the bank ledger screen: adding, refusing and editing deposits, withdrawals, transfers and
 * charges. It checks the bank statement table, the cash register and the screen's labels and
 * report. Each test starts with two banks, the first with an opening balance of 1000 and the
 * second with 0. The add or edit form is filled through its labelled controls. statementOfMeezan
 * selects the first bank in the bank list and reads the statement table that the selection fills.
 * Cash in hand comes only from cashIn, so deposits are refused until a test adds cash.
 */
package com.briverio.esalesanalyst.module.bank;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.bank.statement.BankLedgerDetail;
import com.briverio.esalesanalyst.module.bank.statement.BankLedgerModel;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BankLedgerDetailTest {

    private Model model;
    private BankLedgerDetail detail;
    private int meezan;

    @Before
    public void open() throws Exception {
        model = model();
        // Only the first bank's id is kept; the queries filter bank_name by this id in string
        // form.
        meezan = bank(model, "Meezan", "0011", 1000);
        bank(model, "HBL", "0022", 0);
        detail = fx(() -> new BankLedgerDetail(model));
    }

    /**
     * The transaction type is set first and in its own fx step, before the fields are filled and
     * Save is pressed.
     */
    private void enter(Node form, String transaction, String bank, String amount) throws Exception {
        fx(() -> combo(form, "Transaction *").setValue(transaction));
        fx(() -> {
            text(form, "Bank Name *").setText(bank);
            text(form, "Amount *").setText(amount);
            text(form, "Description").setText("x");
        });
        press(form, "Save");
    }

    private List<String> statementOfMeezan() throws Exception {
        TableView<BankLedgerModel> banks = field(detail, "tblBankLedger1");
        TableView<BankLedgerModel> statement = field(detail, "tblBankLedger");
        // Looks up the bank's row by name, because the order of the bank list is not fixed by the
        // test.
        int row = fx(() -> banks.getItems().stream().map(BankLedgerModel::getBankName).toList()).indexOf("Meezan");
        fx(() -> banks.getSelectionModel().select(row));
        // Each statement row becomes "description in/out", for example "Opening Balance
        // 1000.0/0.0".
        return fx(() -> statement.getItems().stream().map(r -> r.getDescription() + " " + r.getPaymentIn() + "/" + r.getPaymentOut()).toList());
    }

    @Test
    public void depositNeedsCashInHandAndMovesItFromTheCashRegisterToTheBank() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        enter(form, "Deposit", "Meezan", "400");
        // With no cash in hand, a deposit of 400 is refused with the available amount, 0.0.
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 0.0 cash  available"));
        // The 2 rows are the opening entries of the two banks, so the refused deposit wrote
        // nothing.
        assertEquals(2, rows(model, "SELECT * FROM tbl_bank_statement").size());

        cashIn(model, 1000);
        enter(form, "Deposit", "Meezan", "400");
        List<List<Object>> deposit = rows(model, "SELECT id, ids FROM tbl_bank_statement WHERE description = 'Deposit in Bank (x)'");
        // A deposit's ids value is "BS" followed by its own statement id.
        assertEquals("BS" + deposit.get(0).get(0), deposit.get(0).get(1));
        // The matching cash register entry uses ids "BSC" plus the same id and takes 400 out of
        // cash.
        assertEquals(Arrays.asList(Arrays.asList("Deposit in Bank", 0.0, 400.0)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register WHERE ids = ?", "BSC" + deposit.get(0).get(0)));

        assertEquals(Arrays.asList("Opening Balance 1000.0/0.0", "Deposit in Bank (x) 400.0/0.0"), statementOfMeezan());
        Label closing = field(detail, "lblClosingCashVal");
        // Closing balance: 1000 opening + 400 deposit = 1400.
        assertEquals(1400.0, Double.parseDouble(fx(closing::getText)), 0.001);
    }

    @Test
    public void withdrawalTransferAndChargesAreLimitedByTheBankBalance() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        enter(form, "Withdraw", "Meezan", "1500");
        // A withdrawal of 1500 is refused against the balance of 1000.
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 1000.0 cash in bank available"));
        // An unknown bank name gets the second alert.
        enter(form, "Withdraw", "Nowhere", "10");
        assertTrue(ALERTS.toString(), ALERTS.get(1).contains("Bank does not exist."));

        enter(form, "Withdraw", "Meezan", "300");
        // The transfer target field is filled after the type is switched to transfer, and before
        // enter fills the rest and saves.
        fx(() -> combo(form, "Transaction *").setValue("Bank Transfer"));
        fx(() -> text(form, "Bank Name (Transfer To) *").setText("HBL"));
        enter(form, "Bank Transfer", "Meezan", "200");
        enter(form, "Charges/ Tax/ Zakat", "Meezan", "50");

        assertEquals(Arrays.asList("Opening Balance 1000.0/0.0", "Withdraw From Bank (x) 0.0/300.0", "Transfer To HBL (x) 0.0/200.0",
                "Charges/ Tax/ Zakat (x) 0.0/50.0"), statementOfMeezan());
        // Balance after the movements: 1000 − 300 − 200 − 50 = 450.
        assertEquals(450.0, number(model, "SELECT SUM(payment_in - payment_out) FROM tbl_bank_statement WHERE bank_name = ?", String.valueOf(meezan)), 0.001);
        // A transfer also writes a "Transfer From" row that adds the 200 to the target bank.
        assertEquals(200.0, number(model, "SELECT SUM(payment_in - payment_out) FROM tbl_bank_statement WHERE description = 'Transfer From Meezan (x)'"), 0.001);
        // Of these four movements, only the withdrawal reaches the cash register, as 300 paid in.
        assertEquals(Arrays.asList(Arrays.asList("Withdraw From Bank", 300.0, 0.0)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register"));
    }

    @Test
    public void editChangesTheDepositAndItsCashEntry() throws Exception {
        cashIn(model, 1000);
        click(detail, "btnAdd");
        enter(form(detail), "Deposit", "Meezan", "400");
        // Called only to select the bank, so the statement table is filled before a row is picked.
        statementOfMeezan();
        TableView<BankLedgerModel> statement = field(detail, "tblBankLedger");
        // Row 1 is the deposit; row 0 is the opening balance.
        fx(() -> statement.getSelectionModel().select(1));
        click(detail, "btnEdit");
        Node edit = form(detail);
        // The edit form opens with the saved transaction type already set.
        assertEquals("Deposit", fx(() -> combo(edit, "Transaction *").getValue()));
        enter(edit, "Deposit", "Meezan", "900");

        assertEquals(Arrays.asList("Opening Balance 1000.0/0.0", "Deposit in Bank (x) 900.0/0.0"), statementOfMeezan());
        // Cash after the edit: 1000 put in − 900 deposited = 100, so the cash entry was rewritten
        // and not added again.
        assertEquals(100.0, number(model, "SELECT SUM(payment_in - payment_out) FROM tbl_cash_register"), 0.001);
    }

    @Test
    public void editIntoABankTransferWritesTheTransferRows() throws Exception {
        click(detail, "btnAdd");
        enter(form(detail), "Withdraw", "Meezan", "300");
        statementOfMeezan();
        TableView<BankLedgerModel> statement = field(detail, "tblBankLedger");
        fx(() -> statement.getSelectionModel().select(1));
        click(detail, "btnEdit");
        Node edit = form(detail);
        fx(() -> combo(edit, "Transaction *").setValue("Bank Transfer"));
        fx(() -> text(edit, "Bank Name (Transfer To) *").setText("HBL"));
        enter(edit, "Bank Transfer", "Meezan", "300");

        assertEquals(Arrays.asList("Opening Balance 1000.0/0.0", "Transfer To HBL (x) 0.0/300.0"), statementOfMeezan());
        // The edited entry now credits the target bank with 300.
        assertEquals(300.0, number(model, "SELECT SUM(payment_in - payment_out) FROM tbl_bank_statement WHERE description = 'Transfer From Meezan (x)'"), 0.001);
        // The withdrawal's cash register entry is removed when it becomes a transfer.
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
    }

    @Test
    public void monthlyOpeningCashHoldsEarlierYearsOfTheSameMonth() throws Exception {
        // A deposit of 500 dated exactly one year back, in the same month, for the first bank.
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description) VALUES (?, ?, 500, 0, 'Deposit in Bank (x)')",
                LocalDate.now().minusYears(1).toString(), String.valueOf(meezan));
        ComboBox<String> criteria = field(detail, "cbxSearchRecord");
        fx(() -> criteria.setValue("Monthly"));
        statementOfMeezan();
        Label opening = field(detail, "lblOpeningCashVal");
        // The expected opening of 500 is made up only of the back-dated row.
        assertEquals(500.0, Double.parseDouble(fx(opening::getText)), 0.001);
    }

    @Test
    public void reportListsTheStatement() throws Exception {
        click(detail, "btnAdd");
        enter(form(detail), "Withdraw", "Meezan", "300");
        statementOfMeezan();
        click(detail, "btnReport");
        String report = viewerText();
        // The report must name the bank and show the withdrawal line and its amount.
        assertTrue(report, report.contains("Meezan") && report.contains("Withdraw From Bank (x)") && report.contains("300"));
    }
}
