/*
 * Checks the salesman screens against invoices and returns written straight into a shop fixture.
 * It covers the totals and invoice counts per salesman, the name search, the report, how returns
 * are taken off the sale, and the per-item detail. Each test builds its own shop and staff, then
 * creates the screen on the JavaFX thread and gives its view a Scene without showing a window.
 */
package com.briverio.esalesanalyst.module.saleman;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;
import com.briverio.esalesanalyst.module.saleman.overall.SalesmanOverAllDetail;
import com.briverio.esalesanalyst.module.saleman.overall.SalesmanOverAllModel;

import java.util.Arrays;

import javafx.scene.Scene;
import javafx.scene.control.TableView;

import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SalesmanTest {

    @Test
    public void salesmanListSumsHisInvoicesAndIsReported() throws Exception {
        Model model = SalesFixture.shop();
        PurchaseFixture.run(model, "INSERT INTO tbl_staff (id, name, designation) VALUES (1, 'Bilal', 'Salesman'), (2, 'Sara', 'Salesman')");
        SalesFixture.invoice(model, "Bilal", "Ali", "350", "A1=2", "B1=3");
        SalesFixture.invoice(model, "Bilal", "", "100", "A1=1");
        SalesFixture.invoice(model, "Sara", "", "50", "B1=1");

        // The view is attached to a Scene on the JavaFX thread before the table is read, and no
        // window is opened.
        SalesManDetail salesmen = fx(() -> {
            SalesManDetail screen = new SalesManDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<SalesManModel> table = AccountsTestKit.field(salesmen, "tblSalesman");
        assertEquals(2, (int) fx(() -> table.getItems().size()));
        SalesFixture.enter(salesmen, "txtSearchName", "Bil");
        assertEquals(1, (int) fx(() -> table.getItems().size()));
        fx(() -> table.getSelectionModel().select(0));
        assertEquals(Arrays.asList("Bilal", 2, 450.0), fx(() -> Arrays.<Object>asList(table.getItems().get(0).getName(),
                table.getItems().get(0).getNoOfInvoices(), table.getItems().get(0).getSale())));

        click(salesmen, "btnReport");
        String report = ReportsTestKit.shownReport();
        assertTrue(report, report.contains("Bilal") && report.contains("450"));
    }

    @Test
    public void equalReturnsOfBothKindsAreBothTakenFromTheSale() throws Exception {
        Model model = SalesFixture.shop();
        PurchaseFixture.run(model, "INSERT INTO tbl_staff (id, name, designation) VALUES (1, 'Bilal', 'Salesman')");
        SalesFixture.invoice(model, "Bilal", "Ali", "350", "A1=2", "B1=3");
        PurchaseFixture.run(model, "INSERT INTO tbl_invoice_return (sales_man_id, payable) VALUES (1, 40)");
        PurchaseFixture.run(model, "INSERT INTO tbl_item_wise_return (sales_man_id, payable) VALUES (1, 40)");

        SalesManDetail salesmen = fx(() -> {
            SalesManDetail screen = new SalesManDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<SalesManModel> table = AccountsTestKit.field(salesmen, "tblSalesman");
        assertEquals(Arrays.asList(80.0, 270.0), fx(() -> Arrays.<Object>asList(table.getItems().get(0).getSaleReturn(),
                table.getItems().get(0).getNetSale())));
    }

    @Test
    public void itemDetailShowsReturnedItemAtItsNetRate() throws Exception {
        Model model = SalesFixture.shop();
        PurchaseFixture.run(model, "INSERT INTO tbl_staff (id, name, designation) VALUES (1, 'Bilal', 'Salesman')");
        PurchaseFixture.run(model, "INSERT INTO tbl_sub_category (id, name) VALUES (1, 'Daily Use')");
        PurchaseFixture.run(model, "UPDATE tbl_product SET sub_category = '1'");
        SalesFixture.invoice(model, "Bilal", "Ali", "200", "A1=2");
        PurchaseFixture.run(model, "INSERT INTO tbl_item_wise_return (id, date, sales_man_id, payable) VALUES (1, CURRENT_DATE, 1, 100)");
        PurchaseFixture.run(model, "INSERT INTO tbl_item_wise_return_detail (return_id, product_id, qty, price, amt) VALUES (1, 1, 1, 100, 100)");

        SalesmanOverAllDetail detail = fx(() -> {
            SalesmanOverAllDetail screen = new SalesmanOverAllDetail(model);
            new Scene(screen.getView());
            // salesman is set in the same job that builds the screen, straight after construction.
            screen.salesman = "Bilal";
            return screen;
        });
        // This empty job completes only after everything queued on the JavaFX thread before it has
        // run, so the table is read after that work.
        fx(() -> { });
        TableView<SalesmanOverAllModel> table = AccountsTestKit.field(detail, "tblSalesmanOverAll");
        assertEquals(1, (int) fx(() -> table.getItems().size()));
        SalesmanOverAllModel row = fx(() -> table.getItems().get(0));
        assertEquals(Arrays.asList("Alpha Soap", 2.0, 1.0, 1.0, 100.0, 100.0), Arrays.<Object>asList(row.getItemName(),
                row.getIssueQty(), row.getReturnQty(), row.getSaleQty(), row.getRate(), row.getAmount()));
    }
}
