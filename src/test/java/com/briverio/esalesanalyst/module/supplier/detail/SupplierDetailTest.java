/*
 * Tests the supplier list screen: listing suppliers, narrowing them by name, the report of a
 * selected supplier, and deletion with remarks, which is refused for a supplier that has
 * purchases. openList builds a shop with two suppliers through PurchaseFixture, gives supplier 2 a
 * company and address, opens the screen and waits until both rows have loaded. listed reads the
 * names back on the FX thread.
 */
package com.briverio.esalesanalyst.module.supplier.detail;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.junit.Before;
import org.junit.Test;

public class SupplierDetailTest {

    private Model model;
    private SupplierDetail screen;
    private TableView<SupplierModel> table;

    @Before
    public void openList() throws Exception {
        model = PurchaseFixture.shop();
        // Supplier 2 gets a company name and an address so that the report check can find them.
        PurchaseFixture.run(model, "UPDATE tbl_supplier SET company_name = 'Zenith Group', address = 'Mall Road' WHERE id = 2");
        screen = PurchaseFixture.open(model, () -> new SupplierDetail(model), SupplierDetail::getView);
        table = field(screen, "tblSupplierView");
        // await keeps checking until the table holds two rows, because reading earlier could see
        // fewer.
        await(() -> table.getItems().size() == 2);
    }

    private List<String> listed() throws Exception {
        return fx(() -> table.getItems().stream().map(SupplierModel::getClmName).collect(Collectors.toList()));
    }

    @Test
    public void listsSuppliersNarrowsByNameAndReportsThem() throws Exception {
        // Supplier 1 is listed before supplier 2.
        assertEquals(List.of("Supply Co", "Zenith Traders"), listed());
        TextInputControl name = field(screen, "txtSupplier");
        fx(() -> name.setText("Zenith"));
        // call runs the screen's refresh method by name, after which only suppliers matching the
        // typed text remain.
        call(screen, "refresh");
        assertEquals(List.of("Zenith Traders"), listed());

        fx(() -> table.getSelectionModel().select(0));
        click(screen, "btnReport");
        String report = PurchaseFixture.shownReport();
        // The expected pieces run the fields together with no spaces: the name, company and phone,
        // then the address. The supplier that is not selected must be absent.
        assertTrue(report, report.contains("ZenithTradersZenithGroup0301"));
        assertTrue(report, report.contains("MallRoad"));
        assertTrue(report, !report.contains("SupplyCo"));
    }

    @Test
    public void deletesASupplierWithRemarksButNotOneThatWasPurchasedFrom() throws Exception {
        // Records a purchase from supplier 1, so deleting row 0 must be refused.
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 500);
        fx(() -> table.getSelectionModel().select(0));
        click(screen, "btnDelete");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Supplier cannot be deleted"));

        // Row 1 is supplier 2, which has no purchases; deleteWithRemarks enters the reason in the
        // confirmation on the view.
        fx(() -> table.getSelectionModel().select(1));
        click(screen, "btnDelete");
        PurchaseFixture.deleteWithRemarks(screen.getView(), "duplicate entry");

        assertEquals(List.of("Supply Co"), listed());
        // Deleting also removes the supplier's ledger rows and writes one delete history row with
        // the given reason.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_supplier_ledger WHERE supplier_id = 2"), 0);
        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_delete_history WHERE delete_reason = 'duplicate entry'"), 0);
    }
}
