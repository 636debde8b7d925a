/*
 * Checks the supplier outstanding screen: for each supplier, the number of purchases, the unpaid
 * purchase amount and what the supplier owes the shop, plus the payable and receivable totals and
 * the report. The shop fixture gets a purchase, a ledger payment and a receivable opening balance
 * before the screen opens. await waits for both rows because the table fills after the screen
 * opens.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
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

import org.junit.Test;

public class SupplierOutstandingDetailTest {

    @Test
    public void listsWhatIsOwedToAndByEachSupplierAndReportsIt() throws Exception {
        Model model = PurchaseFixture.shop();
        // Supply Co: 300 left on purchase 1, then 100 paid; Zenith Traders: 250 owed back to the shop
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        run(model, "INSERT INTO tbl_supplier_ledger (supplier_id, date, description, amount, ids) VALUES (1, CURRENT_DATE, 'Adjustment (Cash)', -100, 'SLC9')");
        // Turns supplier 2's opening entry into a receivable, stored as -250 and expected on
        // screen as 250.0.
        run(model, "UPDATE tbl_supplier_ledger SET amount = -250, description = 'Opening Balance(Receivable)' WHERE supplier_id = 2");

        SupplierOutstandingDetail screen = PurchaseFixture.open(model, () -> new SupplierOutstandingDetail(model), SupplierOutstandingDetail::getView);
        TableView<SupplierOutstandingModel> table = field(screen, "tblSupplierOutstanding");
        await(() -> table.getItems().size() == 2);
        // The rows are sorted as strings, so the check does not depend on table order. The
        // purchase total is a count, while the amounts are doubles.
        List<String> rows = fx(() -> table.getItems().stream()
                .map(m -> m.getSupplierName() + " " + m.getTotalPurchase() + " " + m.getPurchaseAmountRem() + " " + m.getReceivableAmount())
                .sorted().collect(Collectors.toList()));
        // Supplier 1 has one purchase, 200 unpaid and nothing receivable. Supplier 2 has no
        // purchases and 250 receivable.
        assertEquals(List.of("Supply Co 1 200.0 0.0", "Zenith Traders 0 0.0 250.0"), rows);
        Label payable = field(screen, "lblPayable");
        Label receivable = field(screen, "lblReceivable");
        // The total labels show whole numbers with no decimals: 200 payable and 250 receivable.
        assertEquals("200 250", fx(() -> payable.getText() + " " + receivable.getText()));

        fx(() -> table.getSelectionModel().select(0));
        click(screen, "btnReport");
        String report = PurchaseFixture.shownReport();
        // purchases, purchase amount, payable, receivable of each supplier
        assertTrue(report, report.contains("SupplyCo030015002000"));
        // As above, the fields of each row run together with no spaces, and the second supplier
        // appears with its receivable of 250.
        assertTrue(report, report.contains("ZenithTraders0301000250"));
    }
}
