/*
 * Fills and saves the supplier payable form, then checks the rows it writes to the supplier
 * ledger, cash register and bank statement. The fixture records a purchase that leaves 300 owed to
 * supplier 1. It then opens the form inside a StackPane, with the pane and amount holder the form
 * expects from its opener. enter() types every field and presses Save, and balance() sums the
 * ledger, so each test reads the amount owed straight from the database. A cash adjustment lowers
 * it and moves cash, payables and discounts change it without cash, and refused entries leave it
 * at 300.
 */
package com.briverio.esalesanalyst.module.supplier.payable.insert;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

public class SupplierLedgerInsertTest {

    private Model model;
    private Trans trans;
    private SupplierLedgerInsert screen;

    /** 300 owed to Supply Co for purchase 1, and the payable form open as the ledger's Add button opens it. */
    @Before
    public void openForm() throws Exception {
        model = PurchaseFixture.shop();
        trans = new Trans(model);
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        screen = PurchaseFixture.open(model, () -> {
            SupplierLedgerInsert form = new SupplierLedgerInsert(model);
            form.root = new StackPane(form.getView());
            form.pane = new Pane();
            form.amount = new AtomicReference<>(0.0);
            return form;
        }, form -> form.root);
        // Runs an empty job on the JavaFX thread so the tests start after whatever was queued
        // there while the form opened.
        fx(() -> { });
    }

    /**
     * Entry and method are translation keys turned into combo text through Trans, so the choices
     * match the Model's language. A null method leaves the payment method combo untouched, and
     * payable and discount entries still save without it.
     */
    private void enter(String supplier, String entry, String method, String bank, String amount) throws Exception {
        ComboBox<String> balance = field(screen, "cboBalance");
        TextInputControl bankName = field(screen, "txtBankName");
        fx(() -> {
            screen.txtSupplierName.setText(supplier);
            balance.setValue(trans.trans(entry));
            if (method != null) {
                screen.cboInvoiceOn.setValue(trans.trans(method));
            }
            bankName.setText(bank);
            screen.txtPaidAmount.setText(amount);
        });
        click(screen, "btnSave");
    }

    private double balance() throws Exception {
        // Sums every ledger amount for supplier 1, with payments and discounts stored negative, so
        // the result is what is still owed.
        return number(model, "SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = 1");
    }

    @Test
    public void payingTheSupplierInCashLowersWhatIsOwedAndTheCashInHand() throws Exception {
        enter("Supply Co", "adjustment", "cash", "", "100");

        assertTrue(ALERTS.toString(), ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
        // 300 owed less the 100 paid.
        assertEquals(200, balance(), 0);
        int id = (int) number(model, "SELECT id FROM tbl_supplier_ledger WHERE description = 'Adjustment (Cash)' AND amount = -100");
        // The cash register row is found by "SLC" plus the new ledger id, and its payment_out must
        // equal the 100 paid.
        assertEquals(100, number(model, "SELECT payment_out FROM tbl_cash_register WHERE ids = ?", "SLC" + id), 0);
    }

    @Test
    public void aPayableRaisesAndADiscountLowersTheBalanceWithoutMovingCash() throws Exception {
        enter("Supply Co", "payable", null, "", "150");
        enter("Supply Co", "discount_ledger", null, "", "50");

        // 300 + 150 payable - 50 discount = 400; the next checks show the discount stored as -50.
        assertEquals(400, balance(), 0);
        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_supplier_ledger WHERE description = 'Payable' AND amount = 150"), 0);
        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_supplier_ledger WHERE description = 'Discount' AND amount = -50"), 0);
        // Neither entry writes a cash register row under the ledger's SL prefix.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_cash_register WHERE ids LIKE 'SL%'"), 0);
    }

    @Test
    public void refusesAnUnknownSupplierMoreThanTheCashAnUnknownBankAndMoreThanTheBankHolds() throws Exception {
        enter("Nobody", "adjustment", "cash", "", "100");
        // Each refusal appends one alert, so indexes 0 to 3 follow the four attempts in order.
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Supplier name does not exists"));
        // 10000 opening cash less the 200 paid for the purchase
        enter("Supply Co", "adjustment", "cash", "", "20000");
        // 20000 is more than the 9800 in hand.
        assertTrue(ALERTS.toString(), ALERTS.get(1).endsWith("|Only 9800.0 cash  available"));
        enter("Supply Co", "adjustment", "bank", "City Bank", "100");
        assertTrue(ALERTS.toString(), ALERTS.get(2).endsWith("|Bank name does not exist"));
        // The statement's bank_name holds the bank's id '1', so this row is City Bank's money: 50
        // in and nothing out.
        PurchaseFixture.run(model, "INSERT INTO tbl_bank (id, bank_name) VALUES (1, 'City Bank')");
        PurchaseFixture.run(model, "INSERT INTO tbl_bank_statement (date, ids, bank_name, payment_in, payment_out) VALUES (CURRENT_DATE, 'B1', '1', 50, 0)");
        enter("Supply Co", "adjustment", "bank", "City Bank", "100");
        // Once the bank is known, 100 is more than the 50 it holds.
        assertTrue(ALERTS.toString(), ALERTS.get(3).endsWith("|Only 50.0 cash in bank available"));

        // None of the four entries was saved, so the 300 is still owed and no bank statement row
        // was written.
        assertEquals(300, balance(), 0);
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_bank_statement WHERE ids LIKE 'SL%'"), 0);
    }
}
