/*
 * Exercises the invoice list screen over two seeded sales: one to a named customer and one
 * walk-in. It checks the customer filter and its report, the double-click item view, deletion with
 * a required remark, and the multiple-invoice report. Each test builds the screen inside fx and
 * puts its view in a Scene before the table field is read. shown returns whatever node is last in
 * the screen's StackPane, which is where forms and views opened from the list sit on top.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceModel;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InvoiceDetailTest {

    private Model model;
    private InvoiceDetail screen;
    private TableView<InvoiceDetailModel> table;

    @Before
    public void open() throws Exception {
        model = SalesFixture.shop();
        // Invoice 1 sells 2 × A1 and 3 × B1 to the customer, who pays 200; invoice 2 is a walk-in
        // sale of 1 × A1 paid 100.
        SalesFixture.invoice(model, "", "Ali", "200", "A1=2", "B1=3");
        SalesFixture.invoice(model, "", "", "100", "A1=1");
        screen = fx(() -> {
            InvoiceDetail detail = new InvoiceDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        table = AccountsTestKit.field(screen, "tblInvoice");
        fx(() -> { });
    }

    private Node shown() throws Exception {
        StackPane view = screen.getView();
        // The last child of the StackPane is the node drawn on top, so this picks up the most
        // recently opened form or view.
        return fx(() -> view.getChildren().get(view.getChildren().size() - 1));
    }

    @Test
    public void listIsFilteredByCustomerAndReported() throws Exception {
        // Both invoices are listed without a refresh.
        assertEquals(2, (int) fx(() -> table.getItems().size()));
        SalesFixture.type(screen, "txtCustomer", "Ali");
        click(screen, "btnRefresh");
        // The customer filter leaves invoice 1 only.
        assertEquals(Arrays.asList(1), fx(() -> Arrays.asList(table.getItems().get(0).getClmNo1())));
        assertEquals(1, (int) fx(() -> table.getItems().size()));

        click(screen, "btnReport");
        AccountsTestKit.press(shown(), "Report");
        String report = ReportsTestKit.shownReport();
        // Invoice 1 totals 2 × 100 + 3 × 50 = 350, and the walk-in sale must not appear in the
        // report.
        assertTrue(report, report.contains("Ali") && report.contains("350") && !report.contains("Walk"));
    }

    @Test
    public void doubleClickShowsItemsAndDeleteWithRemarkUndoesThePostings() throws Exception {
        fx(() -> {
            table.getSelectionModel().select(0);
            // Click count 2 on the table with row 0 selected opens invoice 1's items, listed in
            // line order.
            table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        fx(() -> { });
        TableView<InvoiceOverallModel> items = AccountsTestKit.find(shown(), TableView.class, t -> true);
        assertEquals(Arrays.asList("Alpha Soap", "Beta Oil"),
                fx(() -> Arrays.asList(items.getItems().get(0).getClmProduct(), items.getItems().get(1).getClmProduct())));

        click(screen, "btnDelete");
        Node remarks = shown();
        // Saving with an empty remark is refused with an alert that mentions the remark.
        AccountsTestKit.press(remarks, "Save");
        assertTrue(AccountsTestKit.ALERTS.toString(), AccountsTestKit.ALERTS.get(AccountsTestKit.ALERTS.size() - 1).contains("emark"));
        fx(() -> AccountsTestKit.find(remarks, TextField.class, t -> true).setText("entered twice"));
        AccountsTestKit.press(remarks, "Save");

        // Deleting invoice 1 removes its lines and ledger rows and leaves only invoice 2's cash
        // entry of 100.
        assertEquals(Arrays.asList(Arrays.asList(2)), rows(model, "SELECT id FROM tbl_invoice"));
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_invoice_detail WHERE invoice_id = 1"));
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_customer_ledger"));
        assertEquals(Arrays.asList(Arrays.asList(100.0)), rows(model, "SELECT payment_in FROM tbl_cash_register"));
        // A1 ends at 9, one below B1's 10, because only the walk-in's single A1 remains sold.
        assertEquals(Arrays.asList(Arrays.asList(9.0), Arrays.asList(10.0)), rows(model, "SELECT qty FROM tbl_product ORDER BY id"));
        assertEquals(Arrays.asList(Arrays.asList("entered twice")), rows(model, "SELECT delete_reason FROM tbl_delete_history"));
        // The list drops the deleted row without a refresh.
        assertEquals(1, (int) fx(() -> table.getItems().size()));
    }

    @Test
    public void multipleInvoiceReportTotalsAHundredPercentDiscount() throws Exception {
        InvoiceInsert insert = fx(() -> {
            InvoiceInsert sale = new InvoiceInsert(model);
            new Scene(sale.getView());
            return sale;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        SalesFixture.scan(insert, "B1");
        List<InvoiceModel> lines = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> {
            lines.get(0).getClmQty().setText("2");
            lines.get(0).getClmDiscount().setText("100");
            lines.get(1).getClmQty().setText("2");
            lines.get(1).getClmDiscount().setText("10");
        });
        SalesFixture.type(insert, "txtPaidAmount", "90");
        click(insert, "btnSave");

        click(screen, "btnRefresh");
        fx(() -> {
            // Only invoice 3 has its print box ticked, so the report covers that sale alone.
            table.getItems().forEach(invoice -> invoice.getClmPrintStatus().setSelected(invoice.getClmNo1() == 3));
            table.getSelectionModel().select(0);
        });
        click(screen, "btnMultipleInvoice");
        String report = ReportsTestKit.shownReport().replaceAll("[ \\t]+", " ");
        // The total row shows 4 units, 210 of discount (200 + 10) and 90.
        assertTrue(report, report.contains("Total 4 0 210 90"));
    }
}
