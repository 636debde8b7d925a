/*
 * Tests the invoice screen against the shop SalesFixture builds, with a fresh model and screen
 * opened before each test. A test scans Alpha and Beta, sets quantities on the table rows, fills
 * the header fields and presses a save button, then reads back the invoice, detail, product,
 * stock, customer ledger and cash register tables. Sums are checked on the screen's own fields
 * before saving. Refused saves are read from ALERTS, in the order they were raised, and from
 * tables left unchanged. Print tests wait for a printed PDF and search its text.
 */
package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.Scene;

import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static com.briverio.esalesanalyst.module.invoice.SalesFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InvoiceInsertTest {

    private Model model;
    private InvoiceInsert screen;

    @Before
    public void open() throws Exception {
        // Each test builds the shop again, so it starts from 10 of each product in stock and the
        // prices used in the sums below.
        model = SalesFixture.shop();
        screen = fx(() -> {
            InvoiceInsert insert = new InvoiceInsert(model);
            new Scene(insert.getView());
            return insert;
        });
        // An empty job, so work the screen queued while it was built has run before the test
        // touches it.
        fx(() -> { });
    }

    /**
     * Scans A1 then B1, so row 0 is Alpha Soap and row 1 is Beta Oil. It then sets each row's
     * quantity and returns the table's live item list, so callers can edit the same rows.
     */
    private List<InvoiceModel> sell(String qtyAlpha, String qtyBeta) throws Exception {
        SalesFixture.scan(screen, "A1");
        SalesFixture.scan(screen, "B1");
        List<InvoiceModel> items = SalesFixture.rows(screen, "tblInvoice");
        fx(() -> {
            items.get(0).getClmQty().setText(qtyAlpha);
            items.get(1).getClmQty().setText(qtyBeta);
        });
        return items;
    }

    /**
     * Reads the field on the JavaFX thread, after the listeners set off by earlier changes have
     * written it.
     */
    private String text(String field) throws Exception {
        return fx(() -> AccountsTestKit.<javafx.scene.control.TextField>field(screen, field).getText());
    }

    /**
     * A customer sale that is paid in part, traced through every table the save writes.
     */
    @Test
    public void saveWritesInvoiceStockLedgerAndCash() throws Exception {
        sell("2", "3");
        type(screen, "txtCustomerName", "Ali");
        type(screen, "txtPaidAmount", "200");
        click(screen, "btnSave");

        // Total 2 x 100 + 3 x 50 = 350 at retail price; paid 200 leaves a balance of 150. The
        // customer is stored as the text of Ali's id.
        assertEquals(Arrays.asList(Arrays.asList("1", 350.0, 350.0, 200.0, 150.0, "Cash")),
                rows(model, "SELECT customer, total, payable, paid, balance, invoice_on FROM tbl_invoice"));
        // Each detail row holds qty x retail price: 2 x 100 = 200 and 3 x 50 = 150.
        assertEquals(Arrays.asList(Arrays.asList(1, 2.0, 200.0), Arrays.asList(2, 3.0, 150.0)),
                rows(model, "SELECT product_id, qty, amt FROM tbl_invoice_detail ORDER BY product_id"));
        // Stock on hand falls by the quantities sold: 10 - 2 = 8 and 10 - 3 = 7.
        assertEquals(Arrays.asList(Arrays.asList(8.0), Arrays.asList(7.0)), rows(model, "SELECT qty FROM tbl_product ORDER BY id"));
        // The sale adds one stock movement per product, of type 'Invoice', with the quantity sold
        // as a negative number.
        assertEquals(Arrays.asList(Arrays.asList(1, -2.0), Arrays.asList(2, -3.0)),
                rows(model, "SELECT product_id, quantity FROM tbl_stock WHERE stock_type = 'Invoice' ORDER BY product_id"));
        // The unpaid 150 goes to Ali's ledger and the 200 paid goes to the cash register, both
        // under the same ids, IC1.
        assertEquals(Arrays.asList(Arrays.asList(1, 150.0, "IC1")), rows(model, "SELECT customer_id, amount, ids FROM tbl_customer_ledger"));
        assertEquals(Arrays.asList(Arrays.asList(200.0, "IC1")), rows(model, "SELECT payment_in, ids FROM tbl_cash_register"));
    }

    @Test
    public void itemThenInvoiceDiscountsAndTaxesMakeThePayable() throws Exception {
        List<InvoiceModel> items = sell("2", "3");
        fx(() -> {
            // Alpha: 2 x 100 + 10% tax = 220, less 5% = 209; Beta: 3 x 50 less 10 = 140.
            items.get(0).getClmTax().setText("10");
            items.get(0).getClmDiscount().setText("5");
            items.get(1).getClmDiscountInRs().setText("10");
        });
        // 349 + 1 charges - 50 discount = 300, plus 10% invoice tax = 330.
        type(screen, "txtCharges", "1");
        type(screen, "txtDiscount", "50");
        type(screen, "txtTax", "10");
        // Item amounts only, before charges, discount and tax: 209 + 140 = 349.
        assertEquals("349", text("txtTotalAmount"));
        assertEquals("330", text("txtPayable"));
        // Without a customer the whole payable is paid.
        assertEquals("330", text("txtPaidAmount"));
        // The percentage discount is taken from total plus charges: 350 less 10% = 315, plus 10%.
        type(screen, "txtDiscount", "");
        type(screen, "txtDiscountInPercentage", "10");
        // 346.5 is shown rounded to 347.
        assertEquals("347", text("txtPayable"));
        // The percentage is cleared and the 50 amount restored, so the saved payable is 330 again.
        type(screen, "txtDiscountInPercentage", "");
        type(screen, "txtDiscount", "50");
        click(screen, "btnSave");

        // A walk-in sale is stored with customer "0"; it paid the whole 330, so the balance is 0.
        assertEquals(Arrays.asList(Arrays.asList("0", 349.0, 1.0, 50.0, 10.0, 330.0, 330.0, 0.0)),
                rows(model, "SELECT customer, total, charges, discount, tax, payable, paid, balance FROM tbl_invoice"));
        // Each row keeps only the kind of discount it was given: Alpha has 5 as a percentage with
        // no amount, Beta has an amount of 10 with no percentage.
        assertEquals(Arrays.asList(Arrays.asList(10.0, 5.0, null, 209.0), Arrays.asList(0.0, null, 10.0, 140.0)),
                rows(model, "SELECT tax, discount, discount_in_amt, amt FROM tbl_invoice_detail ORDER BY product_id"));
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_customer_ledger"));
        assertEquals(Arrays.asList(Arrays.asList(330.0)), rows(model, "SELECT payment_in FROM tbl_cash_register"));
    }

    /**
     * Each refused save raises one alert, so the tests read ALERTS by position and check at the
     * end that nothing was written.
     */
    @Test
    public void inputChecksStopTheSave() throws Exception {
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("at least one product"));

        // Alpha's 20 is more than the 10 in stock, which raises the second alert while the
        // quantity is being entered.
        List<InvoiceModel> items = sell("20", "1");
        // Asking for more than the stock holds sets the quantity to what is there.
        assertTrue(ALERTS.toString(), ALERTS.get(1).contains("Only 10 quantity available"));
        assertEquals("10", fx(() -> items.get(0).getClmQty().getText()));

        // A walk-in customer has to pay the whole bill.
        type(screen, "txtPaidAmount", "100");
        click(screen, "btnSave");
        // Bill is 10 x 100 + 1 x 50 = 1050; paying 100 without a customer leaves a balance, and
        // the error names zero.
        assertTrue(ALERTS.toString(), ALERTS.get(2).startsWith("error|") && ALERTS.get(2).contains("zero"));

        // A name with no customer row is refused.
        type(screen, "txtCustomerName", "Nobody");
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(3).contains("not exist"));

        // Ali may owe at most 500: 1050 - 100 paid is over the limit.
        PurchaseFixture.run(model, "UPDATE tbl_customer SET credit_limit = 500");
        type(screen, "txtCustomerName", "Ali");
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(4).contains("credit limit exceeded"));

        // No invoice was written and stock on hand is still 10 of each.
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_invoice"));
        assertEquals(Arrays.asList(Arrays.asList(10.0), Arrays.asList(10.0)), rows(model, "SELECT qty FROM tbl_product ORDER BY id"));
    }

    @Test
    public void saveAndPrintPrintsTheReceiptOfTheRows() throws Exception {
        sell("2", "3");
        type(screen, "txtCustomerName", "Ali");
        // Paying the full 350 leaves no balance.
        type(screen, "txtPaidAmount", "350");
        click(screen, "btnSaveAndPrint");
        // The print ends up in PRINTED after the click has returned, so the test waits until
        // something is there.
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());

        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Alpha Soap") && receipt.contains("Beta Oil") && receipt.contains("Ali"));
        assertTrue(receipt, receipt.contains("350"));
    }

    @Test
    public void theReceiptShowsTheItemTaxInPlaceOfAnUnusedDiscount() throws Exception {
        List<InvoiceModel> items = sell("2", "3");
        // Tax on Alpha only; with no customer the whole payable is paid.
        fx(() -> items.get(0).getClmTax().setText("10"));
        click(screen, "btnSaveAndPrint");
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());

        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        // Receipt line: name, qty 2, price 100, tax 10%, and 2 x 100 + 10% = 220. The tax sits
        // where the unused discount would be.
        assertTrue(receipt, receipt.contains("Alpha Soap 2 100 10% 220"));
    }
}
