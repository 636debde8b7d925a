/*
 * Drives the sale screen to memorize a sale, then the memorized-invoice screen to convert it or to
 * report it, and checks the database tables after each step. Each test starts from
 * SalesFixture.shop(). It scans A1 (and, in two tests, B1) into InvoiceInsert, edits quantity,
 * bonus or discount in the table rows, and presses Memorize. MemorizedInvoiceDetail then lists the
 * memorized sale for the next action. Screen work goes through fx, and results are read back with
 * SQL through rows.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceModel;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MemorizedInvoiceTest {

    @Test
    public void memorizedInvoiceBecomesAnInvoiceWhenConverted() throws Exception {
        Model model = SalesFixture.shop();
        InvoiceInsert insert = fx(() -> {
            // Giving the view a Scene puts it in the state it has when shown, before the test
            // works its controls.
            InvoiceInsert screen = new InvoiceInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        SalesFixture.scan(insert, "B1");
        // Rows come back in scan order, so index 0 is A1 and index 1 is B1.
        List<InvoiceModel> items = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> {
            items.get(0).getClmQty().setText("2");
            items.get(1).getClmQty().setText("3");
        });
        SalesFixture.type(insert, "txtCustomerName", "Ali");
        click(insert, "btnMemorize");

        // Memorizing keeps the sale aside: no invoice, no stock moved.
        assertEquals(Arrays.asList(Arrays.asList("1", 350.0)), rows(model, "SELECT customer, payable FROM tbl_memorize_invoice"));
        // The memorized lines keep the edited quantities 2 and 3, keyed by product id.
        assertEquals(Arrays.asList(Arrays.asList("1", 2.0), Arrays.asList("2", 3.0)),
                rows(model, "SELECT p_id, qty FROM tbl_memorize_invoice_detail ORDER BY p_id"));
        assertEquals(Arrays.asList(), rows(model, "SELECT * FROM tbl_invoice"));
        // Both products still hold the stock of 10 the shop starts with; the conversion below is
        // what takes stock out.
        assertEquals(Arrays.asList(Arrays.asList(10.0), Arrays.asList(10.0)), rows(model, "SELECT qty FROM tbl_product ORDER BY id"));

        MemorizedInvoiceDetail detail = fx(() -> {
            MemorizedInvoiceDetail screen = new MemorizedInvoiceDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<MemorizedInvoiceDetailModel> table = AccountsTestKit.field(detail, "tblInvoice");
        fx(() -> table.getSelectionModel().select(0));
        // This button opens the conversion form on top of the detail screen's StackPane, so it is
        // found below as the last child.
        click(detail, "btnMemorizeInvoice");
        fx(() -> { });
        StackPane view = detail.getView();
        Node convert = fx(() -> view.getChildren().get(view.getChildren().size() - 1));
        // 350 is the whole payable, so the invoice is fully paid.
        fx(() -> AccountsTestKit.text(convert, "Paid * (F8)").setText("350"));
        AccountsTestKit.press(convert, "Save");

        // The payable is 2 × 100 for A1 plus 3 × 50 for B1 = 350; paying 350 leaves a balance of
        // 0.
        assertEquals(Arrays.asList(Arrays.asList("1", 350.0, 350.0, 0.0)), rows(model, "SELECT customer, payable, paid, balance FROM tbl_invoice"));
        assertEquals(Arrays.asList(Arrays.asList(1, 2.0), Arrays.asList(2, 3.0)),
                rows(model, "SELECT product_id, qty FROM tbl_invoice_detail ORDER BY product_id"));
        // Stock drops by the memorized quantities: 10 − 2 = 8 and 10 − 3 = 7.
        assertEquals(Arrays.asList(Arrays.asList(8.0), Arrays.asList(7.0)), rows(model, "SELECT qty FROM tbl_product ORDER BY id"));
        // The memorized row now points at invoice 1 and is marked Converted, so the same sale is
        // not converted twice.
        assertEquals(Arrays.asList(Arrays.asList(1, "Converted")), rows(model, "SELECT invoice_id, m_status FROM tbl_memorize_invoice"));
        // The 350 paid on conversion is booked as cash in.
        assertEquals(Arrays.asList(Arrays.asList(350.0)), rows(model, "SELECT payment_in FROM tbl_cash_register"));
    }

    @Test
    public void convertingIsRefusedWhenQtyAndBonusExceedTheStock() throws Exception {
        Model model = SalesFixture.shop();
        InvoiceInsert insert = fx(() -> {
            InvoiceInsert screen = new InvoiceInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        List<InvoiceModel> items = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> {
            // A quantity of 6 plus a bonus of 2 asks for 8 units of A1 in all.
            items.get(0).getClmQty().setText("6");
            items.get(0).getClmBonusQty().setText("2");
        });
        SalesFixture.type(insert, "txtCustomerName", "Ali");
        click(insert, "btnMemorize");
        // A separate sale of 3 A1 at 100 each (300 paid) brings A1's stock from 10 down to 7
        // before the conversion.
        SalesFixture.invoice(model, "", "", "300", "A1=3");

        MemorizedInvoiceDetail detail = fx(() -> {
            MemorizedInvoiceDetail screen = new MemorizedInvoiceDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<MemorizedInvoiceDetailModel> table = AccountsTestKit.field(detail, "tblInvoice");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnMemorizeInvoice");
        fx(() -> { });
        StackPane view = detail.getView();
        Node convert = fx(() -> view.getChildren().get(view.getChildren().size() - 1));
        // Save is pressed without typing a paid amount; the stock check alone has to refuse it.
        AccountsTestKit.press(convert, "Save");

        // 6 sold plus 2 bonus are more than the 7 left after the other sale, so nothing is saved.
        assertEquals(Arrays.asList(Arrays.asList(1)), rows(model, "SELECT id FROM tbl_invoice"));
        // A1 keeps the 7 left after the other sale, so the refused conversion moved no stock.
        assertEquals(Arrays.asList(Arrays.asList(7.0)), rows(model, "SELECT qty FROM tbl_product WHERE id = 1"));
    }

    @Test
    public void multipleMemorizedInvoiceReportTotalsAHundredPercentDiscount() throws Exception {
        Model model = SalesFixture.shop();
        InvoiceInsert insert = fx(() -> {
            InvoiceInsert screen = new InvoiceInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        SalesFixture.scan(insert, "B1");
        List<InvoiceModel> items = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> {
            items.get(0).getClmQty().setText("2");
            // A 100% discount on A1 makes its 2 units free.
            items.get(0).getClmDiscount().setText("100");
            items.get(1).getClmQty().setText("2");
            items.get(1).getClmDiscount().setText("10");
        });
        click(insert, "btnMemorize");

        MemorizedInvoiceDetail detail = fx(() -> {
            MemorizedInvoiceDetail screen = new MemorizedInvoiceDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<MemorizedInvoiceDetailModel> table = AccountsTestKit.field(detail, "tblInvoice");
        fx(() -> {
            // Ticking the print status puts this memorized sale in the multiple-invoice report.
            table.getItems().get(0).getClmPrintStatus().setSelected(true);
            table.getSelectionModel().select(0);
        });
        click(detail, "btnMultipleInvoice");
        // Runs of spaces and tabs are collapsed so the match does not depend on column padding.
        String report = ReportsTestKit.shownReport().replaceAll("[ \\t]+", " ");
        // 4 units are sold (2 + 2). The discount is 210: all 200 of A1, plus 10% of B1's 2 × 50 =
        // 100. B1's remaining 90 is the only amount left.
        assertTrue(report, report.contains("Total 4 0 210 90"));
    }
}
