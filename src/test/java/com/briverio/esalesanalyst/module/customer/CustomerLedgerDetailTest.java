/*
 * Drives the customer receivable ledger screen end to end over a database that holds one customer,
 * Ali, with an opening row of 1000. Each test opens the add form with btnAdd and fills it through
 * receive in the order the screen needs. It then presses Save or Save and Print. After that it
 * checks the rows written to tbl_customer_ledger, tbl_cash_register and tbl_bank_statement, and
 * what the ledger table, balance label, printed receipt or report show. ledgerOfAli reads the
 * ledger table only after selecting the customer row, and the delete and report tests also call it
 * just for that selection.
 */
package com.briverio.esalesanalyst.module.customer;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.receivable.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.customer.receivable.CustomerLedgerModel;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerLedgerDetailTest {

    private Model model;
    private CustomerLedgerDetail detail;
    /**
     * Id the database gave Ali, read back after the insert rather than assumed.
     */
    private int customerId;

    /** A customer with a receivable opening balance of 1000, as the customer form saves it. */
    @Before
    public void open() throws Exception {
        model = model();
        try (Connection con = model.getHikariPool().getConnection()) {
            con.createStatement().executeUpdate("INSERT INTO tbl_customer(name, email, phone, cnic, address, area, date_created) VALUES ('Ali', '', '0300', '', '', '', '" + LocalDate.now() + "')");
            // Ali is the only customer, so this unfiltered SELECT returns his id.
            customerId = (int) number(model, "SELECT id FROM tbl_customer");
            // The opening balance is stored as a positive 1000; the receipts saved later are
            // stored negative and subtract from it.
            con.createStatement().executeUpdate("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES ("
                    + customerId + ", '" + LocalDate.now() + "', 'Opening Balance (Receivable)', 1000, '1')");
        }
        // Built only after Ali and his opening row exist, so the screen loads them.
        detail = fx(() -> new CustomerLedgerDetail(model));
    }

    /** Fills the form in the order a user does: choosing type and method lays out the fields. */
    private void receive(Node form, String type, String method, String bank, String amount) throws Exception {
        fx(() -> {
            text(form, "Customer Name *").setText("Ali");
            combo(form, "Payment Method").setValue(method);
            combo(form, "Balance").setValue(type);
        });
        // The bank field is looked up only for bank payments; cash payments pass an empty bank and
        // skip it.
        fx(() -> {
            if (!bank.isEmpty()) {
                text(form, "Bank Name *").setText(bank);
            }
            text(form, "Paid Amount *").setText(amount);
        });
    }

    private List<String> ledgerOfAli() throws Exception {
        // The upper table lists customers and the lower one the chosen customer's ledger; both are
        // reached by their private field names.
        TableView<CustomerLedgerModel> customers = field(detail, "tblCustomerLedger");
        TableView<CustomerLedgerModel> ledger = field(detail, "tblCustomerLedger1");
        // Row 0 is Ali, the only customer.
        fx(() -> customers.getSelectionModel().select(0));
        // Each row becomes description plus amount, for example Opening Balance (Receivable)
        // 1000.0.
        return fx(() -> ledger.getItems().stream().map(r -> r.getDescription() + " " + r.getAmount()).toList());
    }

    @Test
    public void cashReceiptLowersTheBalanceAndPostsToTheCashRegister() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Adjustment", "Cash", "", "300");
        press(form, "Save");

        // The receipt's ids is CLC followed by its own row id, and the cash register entry is
        // looked up by that same ids below.
        List<List<Object>> receipt = rows(model, "SELECT id, amount, ids FROM tbl_customer_ledger WHERE description = 'Adjustment (Cash)'");
        assertEquals(-300.0, ((Number) receipt.get(0).get(1)).doubleValue(), 0.001);
        assertEquals("CLC" + receipt.get(0).get(0), receipt.get(0).get(2));
        // The receipt is money coming in, so the cash register shows 300 as payment_in while the
        // ledger row is -300.
        assertEquals(Arrays.asList(Arrays.asList(300.0, 0.0, "Customer Adjustment [Ali]")), rows(model,
                "SELECT CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE), description FROM tbl_cash_register WHERE ids = ?", receipt.get(0).get(2)));

        // 1000 opening minus the 300 receipt leaves the 700 that lblReceivable shows.
        assertEquals(Arrays.asList("Opening Balance (Receivable) 1000.0", "Adjustment (Cash) -300.0"), ledgerOfAli());
        Label balance = field(detail, "lblReceivable");
        assertEquals(700.0, Double.parseDouble(fx(balance::getText)), 0.001);
    }

    @Test
    public void bankDiscountAndCashOutPostWhereTheirTypeSays() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Adjustment", "Bank", "Meezan", "200");
        press(form, "Save");
        // Meezan is not in tbl_bank yet, so the save is refused and only the opening row remains.
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Bank name does not exists"));
        assertEquals(1, rows(model, "SELECT * FROM tbl_customer_ledger").size());

        try (Connection con = model.getHikariPool().getConnection()) {
            con.createStatement().executeUpdate("INSERT INTO tbl_bank(date, bank_name, account) VALUES ('" + LocalDate.now() + "', 'Meezan', '11')");
        }
        // tbl_bank_statement stores the bank's id in bank_name, which is checked against this
        // value below.
        Object bankId = rows(model, "SELECT id FROM tbl_bank").get(0).get(0);
        // The same form is filled again after the refused save, now that the bank exists.
        receive(form, "Adjustment", "Bank", "Meezan", "200");
        press(form, "Save");
        receive(form, "Discount", "Cash", "", "50");
        press(form, "Save");
        receive(form, "Cash Out", "Cash", "", "25");
        press(form, "Save");

        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(bankId), 200.0, 0.0)), rows(model,
                "SELECT bank_name, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_bank_statement"));
        // The Discount posts to neither cash nor bank, so the only cash register row is the Cash
        // Out's 25 paid out.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 25.0)), rows(model,
                "SELECT CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register"));
        assertEquals(Arrays.asList("Opening Balance (Receivable) 1000.0", "Adjustment (Bank) -200.0", "Discount -50.0", "Cash Out (Cash) 25.0"),
                ledgerOfAli());
        // 1000 - 200 - 50 + 25 = 775: adjustments and discounts lower the receivable while a cash
        // out raises it.
        assertEquals(775.0, number(model, "SELECT SUM(amount) FROM tbl_customer_ledger"), 0.001);
    }

    @Test
    public void cashOutByAnUnknownBankIsRefused() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Cash Out", "Bank", "Nowhere", "25");
        press(form, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Bank name does not exists"));
        // Refused before anything is written: there is no new ledger row and no bank statement
        // row.
        assertEquals(1, rows(model, "SELECT * FROM tbl_customer_ledger").size());
        assertEquals(0, rows(model, "SELECT * FROM tbl_bank_statement").size());
    }

    @Test
    public void saveAndPrintPrintsTheReceiptWithPreviousAndRemainingBalance() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Adjustment", "Cash", "", "300");
        press(form, "Save and Print");
        // Waits up to 300 x 100 ms, about 30 seconds, for PRINTED to receive the receipt, and
        // stops as soon as one arrives.
        for (int i = 0; i < 300 && PRINTED.isEmpty(); i++) {
            Thread.sleep(100);
        }
        String receipt = pdfText(PRINTED.get(0));
        // The receipt carries the previous balance 1000, the 300 paid and the 700 remaining.
        assertTrue(receipt, receipt.contains("Ali") && receipt.contains("1000") && receipt.contains("300") && receipt.contains("700"));
    }

    @Test
    public void deletingAReceiptNeedsRemarksAndRemovesItsCashEntry() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Adjustment", "Cash", "", "300");
        press(form, "Save");
        // Loads Ali's ledger so the lower table has rows: row 0 is the opening balance and row 1
        // is the receipt.
        ledgerOfAli();
        TableView<CustomerLedgerModel> ledger = field(detail, "tblCustomerLedger1");

        fx(() -> ledger.getSelectionModel().select(0));
        click(detail, "btnDelete");
        // The opening balance row is refused; only the three entry types named in the alert may be
        // deleted.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only Adjustments / Cash Out / Discount can be deleted."));

        fx(() -> ledger.getSelectionModel().select(1));
        click(detail, "btnDelete");
        // Deleting the receipt opens a remarks form, and its Save needs confirming.
        Node remarks = form(detail);
        fx(() -> text(remarks, "Remarks *").setText("Wrong entry"));
        pressAndConfirm(remarks, "Save");

        assertEquals(Arrays.asList("Opening Balance (Receivable) 1000.0"), ledgerOfAli());
        // Removing the receipt also removes its cash register entry, which leaves that table
        // empty.
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
    }

    @Test
    public void reportListsTheLedgerRows() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Adjustment", "Cash", "", "300");
        press(form, "Save");
        // Ali is selected before the report is requested; the report then lists his opening
        // balance and the receipt.
        ledgerOfAli();
        click(detail, "btnReport");
        Node chooser = form(detail);
        fx(() -> combo(chooser, "Open Report as").setValue("Detailed Ledger"));
        press(chooser, "Report");
        String report = viewerText();
        assertTrue(report, report.contains("Ali") && report.contains("Opening Balance") && report.contains("Adjustment (Cash)"));
    }
}
