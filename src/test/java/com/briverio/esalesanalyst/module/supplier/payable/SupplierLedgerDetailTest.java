/*
 * Drives the supplier ledger screen against a shop database that holds one purchase and one cash
 * adjustment for supplier 1. It reaches the screen's private tables and labels by field name. The
 * fixture opens the screen, waits for the supplier list to fill and selects its first row, which
 * fills the entry table the tests read. One test checks the entries, the remaining balance and the
 * report. The other checks that only the adjustment row can be deleted, and that deleting it also
 * removes its cash register row.
 */
package com.briverio.esalesanalyst.module.supplier.payable;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.Before;
import org.junit.Test;

public class SupplierLedgerDetailTest {

    private Model model;
    private SupplierLedgerDetail screen;
    private TableView<SupplierLedgerModel> suppliers;
    private TableView<SupplierLedgerModel> ledger;

    /** Supply Co: purchase 1 leaves 300 owed, then 100 paid in cash as the payable form writes it. */
    @Before
    public void openLedger() throws Exception {
        model = PurchaseFixture.shop();
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        // The ids value 'SLC20' ties this ledger row (id 20) to the cash register row inserted
        // next, and the delete test expects that cash row to go with the entry.
        run(model, "INSERT INTO tbl_supplier_ledger (id, supplier_id, date, description, amount, ids) VALUES (20, 1, CURRENT_DATE, 'Adjustment (Cash)', -100, 'SLC20')");
        run(model, "INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES ('Supplier Adjustment[Supply Co]', 0, 100, CURRENT_DATE, 'SLC20')");
        screen = PurchaseFixture.open(model, () -> new SupplierLedgerDetail(model), SupplierLedgerDetail::getView);
        suppliers = field(screen, "tblSupplierLedger");
        ledger = field(screen, "tblSupplierLedger1");
        // The supplier list fills only after the screen opens, so selecting row 0 before it has
        // items would select nothing and leave the entry table empty.
        await(() -> !suppliers.getItems().isEmpty());
        fx(() -> suppliers.getSelectionModel().select(0));
    }

    /**
     * Each entry is rendered as "description amount", with the amount printed as a double such as
     * 300.0, so a whole ledger can be compared in one assert.
     */
    private List<String> entries() throws Exception {
        return fx(() -> ledger.getItems().stream().map(m -> m.getClmDescription() + " " + m.getClmAmount()).collect(Collectors.toList()));
    }

    @Test
    public void showsTheSupplierLedgerWithItsBalanceAndReportsIt() throws Exception {
        assertEquals(List.of("Opening Balance(Payable) 0.0", "Purchase # 1 (Cash) 300.0", "Adjustment (Cash) -100.0"), entries());
        Label balance = field(screen, "lblRemainingAmount");
        // 0 opening + 300 purchase - 100 adjustment = 200, shown without decimals.
        assertEquals("200", fx(() -> balance.getText()));

        click(screen, "btnReport");
        String report = PurchaseFixture.shownReport();
        assertTrue(report, report.contains("AccountsPayableReport"));
        // The expected report strings are written without spaces.
        assertTrue(report, report.contains("Purchase#1(Cash)") && report.contains("Adjustment(Cash)"));
    }

    @Test
    public void deletesAPaymentWithRemarksButNotAPurchaseEntry() throws Exception {
        // Row 1 is the purchase entry, which the screen refuses with the alert checked below and
        // does not delete.
        fx(() -> ledger.getSelectionModel().select(1));
        click(screen, "btnDelete");
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Only Adjustments / Payable / Discount can be deleted."));

        fx(() -> ledger.getSelectionModel().select(2));
        click(screen, "btnDelete");
        // Row 2, the cash adjustment, is deleted once a remark is given, and that remark is what
        // the delete history row must hold.
        PurchaseFixture.deleteWithRemarks(screen.getView(), "paid twice by mistake");

        assertEquals(List.of("Opening Balance(Payable) 0.0", "Purchase # 1 (Cash) 300.0"), entries());
        // The third argument is the delta for the double comparison, so zero asks for an exact
        // count.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_cash_register WHERE ids = 'SLC20'"), 0);
        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_delete_history WHERE delete_reason = 'paid twice by mistake'"), 0);
    }
}
