/*
 * Drives the purchase list screen against a seeded shop model. Setup writes three purchases, two
 * dated today and one in March 2024, then opens the screen and waits for its table to fill. The
 * tests read the listed ids on the FX thread and narrow the list by supplier name and by a custom
 * date range. They also check the cash, credit and total figures in the generated report. The last
 * test builds the overall detail view for one purchase by hand and checks its lines and labels.
 */
package com.briverio.esalesanalyst.module.purchase.detail;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.call;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;

import org.junit.Before;
import org.junit.Test;

public class PurchaseDetailTest {

    private Model model;
    private PurchaseDetail screen;
    private TableView<PurchaseDetailModel> table;

    @Before
    public void openList() throws Exception {
        model = PurchaseFixture.shop();
        // Purchase 1 is 10 at 50 with 200 paid, which leaves 300 owed. Purchase 2 is 3 at 100 and
        // is paid in full.
        purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        purchase(model, 2, LocalDate.now(), 2, 2, "B-01", 3, 100, 300);
        // Dated outside today, so the default listing hides it and only the custom range below
        // shows it.
        purchase(model, 3, LocalDate.of(2024, 3, 1), 1, 1, "A-00", 4, 40, 0);
        screen = PurchaseFixture.open(model, () -> new PurchaseDetail(model), PurchaseDetail::getView);
        table = field(screen, "tblPurchase");
        // The list fills after the screen opens, so each test starts only once rows are present.
        await(() -> !table.getItems().isEmpty());
    }

    /**
     * Reads the ids in table order on the FX thread, which owns the table.
     */
    private List<Integer> listed() throws Exception {
        return fx(() -> table.getItems().stream().map(PurchaseDetailModel::getId).collect(Collectors.toList()));
    }

    @Test
    public void listsTodaysPurchasesAndNarrowsBySupplierAndDates() throws Exception {
        assertEquals(List.of(1, 2), listed());
        // The first row's balance is 500 payable less 200 paid.
        assertEquals(300, fx(() -> table.getItems().get(0).getBalance()), 0);

        TextInputControl supplier = field(screen, "txtSearchBySupplier");
        fx(() -> supplier.setText("Zenith Traders"));
        // Refresh is called after the text is set, so the list reloads with the supplier filter
        // applied.
        call(screen, "refresh");
        assertEquals(List.of(2), listed());

        fx(() -> supplier.clear());
        Trans trans = new Trans(model);
        ComboBox<String> criteria = field(screen, "cbxSearchRecord");
        DatePicker start = field(screen, "dpkStartDate");
        DatePicker end = field(screen, "dpkEndDate");
        // The criteria value goes through Trans so that it matches the translated label the combo
        // box holds. With custom picked, the two dates bound the list, and the assertion follows
        // without a refresh call.
        fx(() -> criteria.setValue(trans.trans("custom")));
        fx(() -> start.setValue(LocalDate.of(2024, 3, 1)));
        fx(() -> end.setValue(LocalDate.of(2024, 3, 31)));
        assertEquals(List.of(3), listed());
    }

    @Test
    public void reportHoldsTheListedPurchases() throws Exception {
        // A row is selected before the report is asked for.
        fx(() -> table.getSelectionModel().select(0));
        click(screen, "btnReport");
        String report = PurchaseFixture.shownReport();
        assertTrue(report, report.contains("PurchaseReport"));
        // cash, credit and total purchase of each listed purchase, and the sums
        assertTrue(report, report.contains("SupplyCo200300500"));
        assertTrue(report, report.contains("ZenithTraders3000300"));
        // The sums are cash 200 + 300, credit 300 + 0, and total 500 + 300.
        assertTrue(report, report.contains("Total500300800"));
    }

    @Test
    public void overallViewShowsThePurchaseAndItsLines() throws Exception {
        Pane pane = field(screen, "pane");
        // The overall view is created and wired on the FX thread. It is added to the screen's
        // view, given its root and pane, and pointed at purchase 2 before its details load.
        PurchaseOverAllDetail overall = fx(() -> {
            PurchaseOverAllDetail detail = new PurchaseOverAllDetail(model);
            screen.getView().getChildren().add(detail.getView());
            detail.root = screen.getView();
            detail.pane = pane;
            detail.purchaseId = 2;
            detail.getPurchaseDetails();
            return detail;
        });
        TableView<?> lines = field(overall, "tblPurchaseView");
        await(() -> !lines.getItems().isEmpty());
        // Purchase 2 has a single line, batch B-01.
        assertEquals(1, fx(() -> lines.getItems().size()), 0);
        Label supplier = overall.lblSupplierName;
        assertEquals("Supplier Name: Zenith Traders", fx(() -> supplier.getText()));
        assertEquals("Purchase ID: 2", fx(() -> overall.lblPurchaseId.getText()));
    }
}
