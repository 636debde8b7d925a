/*
 * Drives the item-wise sale return screen, then the return list, and checks the stock, ledgers,
 * reports and printed receipts a return produces. Each test starts from SalesFixture.shop(), scans
 * A1 (Alpha Soap, priced 100) into ItemWiseReturnInsert and edits its row before saving.
 * ItemWiseReturnDetail then lists saved returns, and its report and print cells are clicked as a
 * user would. Printing fills AccountsTestKit.PRINTED, which the tests wait on with
 * PurchaseFixture.await before reading the PDF text.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.insert.ItemWiseReturnInsert;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.insert.ItemWiseReturnModel;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ItemWiseReturnTest {

    @Test
    public void returnedItemGoesBackToStockOnTheCustomersAccountAndIsListedReportedAndPrinted() throws Exception {
        Model model = SalesFixture.shop();
        ItemWiseReturnInsert insert = fx(() -> {
            ItemWiseReturnInsert screen = new ItemWiseReturnInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        List<ItemWiseReturnModel> items = SalesFixture.rows(insert, "tblInvoice");
        // One unit of A1 at 100 makes a return worth 100.
        fx(() -> items.get(0).getClmQty().setText("1"));
        SalesFixture.type(insert, "txtCustomerName", "Ali");
        SalesFixture.type(insert, "txtPaidAmount", "0");
        click(insert, "btnSave");

        // Nothing is paid back, so the whole 100 stays as the balance owed to customer 1, the Ali
        // typed above.
        assertEquals(Arrays.asList(Arrays.asList("1", 100.0, 0.0, 100.0)),
                rows(model, "SELECT customer, payable, paid, balance FROM tbl_item_wise_return"));
        assertEquals(Arrays.asList(Arrays.asList(1, 1, 1.0, 100.0)),
                rows(model, "SELECT return_id, product_id, qty, amt FROM tbl_item_wise_return_detail"));
        // The returned unit is added to stock: 10 + 1 = 11.
        assertEquals(Arrays.asList(Arrays.asList(11.0)), rows(model, "SELECT qty FROM tbl_product WHERE id = 1"));
        // The stock movement is recorded as one unit of type Sale Item Return, under the id SIR1.
        assertEquals(Arrays.asList(Arrays.asList(1.0, "SIR1")),
                rows(model, "SELECT quantity, ids FROM tbl_stock WHERE stock_type = 'Sale Item Return'"));
        // The return is booked on the customer's ledger as −100, lowering what the customer owes.
        assertEquals(Arrays.asList(Arrays.asList(-100.0)), rows(model, "SELECT amount FROM tbl_customer_ledger WHERE ids = 'SIRC1'"));
        // A paid amount of 0 writes no cash register row.
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_cash_register"));

        ItemWiseReturnDetail returns = fx(() -> {
            ItemWiseReturnDetail detail = new ItemWiseReturnDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<ItemWiseReturnDetailModel> table = AccountsTestKit.field(returns, "tblInvoice");
        fx(() -> table.getSelectionModel().select(0));
        // The list row shows the customer by name and the return's total.
        assertEquals(Arrays.asList("Ali", 100.0), fx(() -> Arrays.<Object>asList(table.getItems().get(0).getClmCustomerName(),
                table.getItems().get(0).getClmTotalBill())));
        click(returns, "btnReport");
        String report = ReportsTestKit.shownReport();
        assertTrue(report, report.contains("Item Wise Return Report") && report.contains("Ali") && report.contains("100"));

        // A synthesized single click with the primary button, fired straight at the row's print
        // cell.
        fx(() -> table.getItems().get(0).getClmPrint().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        // Printing finishes in the background, so the test waits until a document reaches PRINTED.
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Alpha Soap") && receipt.contains("Ali"));
    }

    /** 2 Alpha Soap at 100 with 10% tax come back at 100% off: the receipts and the report count 220 of discount. */
    @Test
    public void returnAtAHundredPercentDiscountPrintsAndReportsItsDiscount() throws Exception {
        Model model = SalesFixture.shop();
        ItemWiseReturnInsert insert = fx(() -> {
            ItemWiseReturnInsert screen = new ItemWiseReturnInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        List<ItemWiseReturnModel> items = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> {
            items.get(0).getClmQty().setText("2");
            items.get(0).getClmTax().setText("10");
            // A 100% discount on top of 10% tax means the whole 2 × 100 + 20 tax = 220 is
            // discounted.
            items.get(0).getClmDiscount().setText("100");
        });
        SalesFixture.type(insert, "txtPaidAmount", "0");
        // Save and Print saves the return and prints its receipt in one step.
        click(insert, "btnSaveAndPrint");
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Total Discount: 220"));

        // PRINTED is cleared so that the wait below sees the reprint, not the receipt already
        // printed.
        AccountsTestKit.PRINTED.clear();
        ItemWiseReturnDetail returns = fx(() -> {
            ItemWiseReturnDetail detail = new ItemWiseReturnDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<ItemWiseReturnDetailModel> table = AccountsTestKit.field(returns, "tblInvoice");
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> table.getItems().get(0).getClmReport().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        // Runs of spaces and tabs are collapsed so the match does not depend on column padding.
        String report = ReportsTestKit.shownReport().replaceAll("[ \\t]+", " ");
        // The report total reads 2 units, 20 of tax, 220 of discount and 0 left to pay.
        assertTrue(report, report.contains("Total 2 20 220 0"));
        fx(() -> table.getItems().get(0).getClmPrint().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String reprint = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(reprint, reprint.contains("Total Discount: 220"));
    }

    @Test
    public void returnIsSavedForACustomerNearTheCreditLimit() throws Exception {
        Model model = SalesFixture.shop();
        // Ali's credit limit is set to 150 and a debt of 100 is put on his ledger. Counted as new
        // debt, another 100 would make 200, past the limit.
        AccountsTestKit.exec(model, "UPDATE tbl_customer SET credit_limit = 150 WHERE id = 1");
        AccountsTestKit.exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (1, CURRENT_DATE, 'Invoice # 1', 100, 'IC1')");
        ItemWiseReturnInsert insert = fx(() -> {
            ItemWiseReturnInsert screen = new ItemWiseReturnInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        SalesFixture.scan(insert, "A1");
        List<ItemWiseReturnModel> items = SalesFixture.rows(insert, "tblInvoice");
        fx(() -> items.get(0).getClmQty().setText("1"));
        SalesFixture.type(insert, "txtCustomerName", "Ali");
        SalesFixture.type(insert, "txtPaidAmount", "0");
        click(insert, "btnSave");

        // The return lowers Ali's debt of 100, so the limit of 150 does not refuse it.
        assertEquals(Arrays.asList(Arrays.asList("1", 100.0)), rows(model, "SELECT customer, balance FROM tbl_item_wise_return"));
    }
}
