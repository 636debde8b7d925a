/*
 * Checks the purchase return list the same way the item return list is checked, against its own
 * table. Two returns are inserted by SQL and the list is awaited. The list is narrowed to part of
 * a supplier name and reset, then the report is checked for its cash, credit and total columns and
 * their sums.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.call;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.junit.Test;

public class PurchaseReturnDetailTest {

    @Test
    public void listsReturnsNarrowsBySupplierAndReportsThem() throws Exception {
        Model model = PurchaseFixture.shop();
        // returns as the return screen writes them: 200 of goods back from Supply Co (100 in cash)
        // and 150 from Zenith Traders
        run(model, "INSERT INTO tbl_purchase_return (id, date, supplier_id, discount_in_amt, discount_in_per, payable, paid,"
                + " payment_method, description, tax) VALUES (1, CURRENT_DATE, '1', 0, 0, 200, '100', 'Cash', 'damaged', 0),"
                + " (2, CURRENT_DATE, '2', 0, 0, 150, '150', 'Cash', '', 0)");
        PurchaseReturnDetail screen = PurchaseFixture.open(model, () -> new PurchaseReturnDetail(model), PurchaseReturnDetail::getView);
        TableView<PurchaseReturnDetailModel> table = field(screen, "tblPurchase");
        await(() -> table.getItems().size() == 2);
        // The balance is 200 payable less 100 paid.
        assertEquals(100, fx(() -> table.getItems().get(0).getBalance()), 0);

        TextInputControl supplier = field(screen, "txtSearchBySupplier");
        // A partial supplier name leaves only return 2 after the refresh.
        fx(() -> supplier.setText("Zenith"));
        call(screen, "refresh");
        List<Integer> ids = fx(() -> table.getItems().stream().map(PurchaseReturnDetailModel::getId).collect(Collectors.toList()));
        assertEquals(List.of(2), ids);

        fx(() -> supplier.clear());
        // The filter is reset so that the selection and report cover both returns.
        call(screen, "refresh");
        fx(() -> table.getSelectionModel().select(0));
        click(screen, "btnReport");
        String report = PurchaseFixture.shownReport();
        assertTrue(report, report.contains("PurchaseReturnReport"));
        // Supply Co with description, 100 cash, 100 credit and 200 total.
        assertTrue(report, report.contains("SupplyCodamaged100100200"));
        assertTrue(report, report.contains("ZenithTraders1500150"));
        // The sums are cash 100 + 150, credit 100 + 0, and total 200 + 150.
        assertTrue(report, report.contains("Total250100350"));
    }
}
