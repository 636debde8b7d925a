/*
 * Checks sales returns made from an invoice's return icon. It covers what a save writes to the
 * return, stock, ledger and cash tables, the limits on quantity and refund, and the receipts and
 * reports printed from the return form and from the return list. Setup sells 2 × A1 at 100 to a
 * customer paying 200. openReturn then builds an invoice list, clicks row 0's return cell and
 * stores the form on top and its item table in form and items. Tests edit quantities and the paid
 * field, press a labelled button, and read rows, the shown report, or the first PRINTED document
 * once await sees one.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceModel;
import com.briverio.esalesanalyst.module.invoice.inv_return.insert.InvoiceReturnModel;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InvoiceReturnTest {

    private Model model;
    /**
     * Set by openReturn; a test that calls it again replaces both the form and its table.
     */
    private Node form;
    private TableView<InvoiceReturnModel> items;

    /** Ali buys 2 Alpha Soap at 100 and pays 200; the return form opens from the invoice's return icon. */
    @Before
    public void openReturnOfInvoice() throws Exception {
        model = SalesFixture.shop();
        SalesFixture.invoice(model, "", "Ali", "200", "A1=2");
        openReturn();
    }

    private void openReturn() throws Exception {
        InvoiceDetail invoices = fx(() -> {
            InvoiceDetail detail = new InvoiceDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<InvoiceDetailModel> table = AccountsTestKit.field(invoices, "tblInvoice");
        fx(() -> {
            table.getSelectionModel().select(0);
            // A single click on row 0's return cell, with the row selected, opens the return form
            // for that invoice.
            table.getItems().get(0).getClmReturn().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        fx(() -> { });
        StackPane view = invoices.getView();
        // The return form is the last child of the invoice list's StackPane.
        form = fx(() -> view.getChildren().get(view.getChildren().size() - 1));
        items = AccountsTestKit.find(form, TableView.class, t -> true);
    }

    @Test
    public void returnPostsStockBackAndCreditsTheCustomer() throws Exception {
        // Takes back 1 of the 2 and refunds nothing.
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save");

        // A payable of 100 with 0 paid leaves a balance of 100 on the return; the customer column
        // holds the text "1".
        assertEquals(Arrays.asList(Arrays.asList(1, "1", 100.0, 0.0, 100.0)),
                rows(model, "SELECT invoice_id, customer, payable, paid, balance FROM tbl_invoice_return"));
        assertEquals(Arrays.asList(Arrays.asList(1, 1, 1.0, 100.0)),
                rows(model, "SELECT invoice_id, product_id, qty, amt FROM tbl_invoice_return_detail"));
        // Stock rises from 8 after the sale to 9, and a stock row of type Invoice Return records
        // the 1.
        assertEquals(Arrays.asList(Arrays.asList(9.0)), rows(model, "SELECT qty FROM tbl_product WHERE id = 1"));
        assertEquals(Arrays.asList(Arrays.asList(1.0)),
                rows(model, "SELECT quantity FROM tbl_stock WHERE stock_type = 'Invoice Return'"));
        // The unrefunded 100 is credited to the customer as −100 under IRC1; with 0 paid no cash
        // row is written.
        assertEquals(Arrays.asList(Arrays.asList(-100.0)), rows(model, "SELECT amount FROM tbl_customer_ledger WHERE ids = 'IRC1'"));
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_cash_register WHERE ids = 'IRC1'"));
    }

    /** Two lines of one product (here two batches) each put their returned quantity back. */
    @Test
    public void twoLinesOfOneProductBothComeBackToStock() throws Exception {
        // Copies invoice 1's line with batch X straight into the table, so the invoice holds two
        // lines of the same product.
        PurchaseFixture.run(model, "INSERT INTO tbl_invoice_detail (invoice_id, qty, bonus_qty, price, amt, batch_no, tax, product_id, pur_price,"
                + " discount, discount_in_amt, uom, packing, mrp) SELECT invoice_id, qty, bonus_qty, price, amt, 'X', tax, product_id, pur_price,"
                + " discount, discount_in_amt, uom, packing, mrp FROM tbl_invoice_detail WHERE invoice_id = 1");
        // The form is opened again so it loads the second line.
        openReturn();
        fx(() -> items.getItems().forEach(row -> row.getClmQty().setText("1")));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save");
        // Each line returns 1, so stock goes 8 + 1 + 1 = 10.
        assertEquals(Arrays.asList(Arrays.asList(10.0)), rows(model, "SELECT qty FROM tbl_product WHERE id = 1"));
    }

    @Test
    public void returnListReportsAndPrintsTheReturn() throws Exception {
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        // This time the 100 is refunded in cash.
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("100"));
        AccountsTestKit.press(form, "Save");
        InvoiceReturnDetail returns = fx(() -> {
            InvoiceReturnDetail detail = new InvoiceReturnDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<InvoiceReturnDetailModel> table = AccountsTestKit.field(returns, "tblInvoice");
        // The return list row names the customer and the 100 bill.
        assertEquals(Arrays.asList("Ali", 100.0), fx(() -> Arrays.<Object>asList(table.getItems().get(0).getClmCustomerName(),
                table.getItems().get(0).getClmTotalBill())));

        fx(() -> table.getSelectionModel().select(0));
        AccountsTestKit.click(returns, "btnReport");
        String report = ReportsTestKit.shownReport();
        assertTrue(report, report.contains("Sales Return Report") && report.contains("Ali") && report.contains("100"));

        // A single click on the row's print cell prints the receipt, and await holds until a
        // document reaches PRINTED.
        fx(() -> table.getItems().get(0).getClmPrint().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Alpha Soap") && receipt.contains("Ali"));
    }

    @Test
    public void saveAndPrintReceiptNamesTheCustomer() throws Exception {
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("100"));
        // Save and Print saves the return and prints its receipt in one press.
        AccountsTestKit.press(form, "Save and Print");
        com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Alpha Soap") && receipt.contains("Ali"));
    }

    /** Ali takes 1 back on account (nothing refunded): the ledger falls by 100, and so does the receipt's balance. */
    @Test
    public void returnReceiptShowsTheBalanceReduced() throws Exception {
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save and Print");
        com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        // The sale was paid in full, so the 100 taken back on account leaves the receipt's balance
        // at −100.
        assertTrue(receipt, receipt.contains("Balance: -100"));
    }

    /** Ali buys Beta Oil (50) on credit before returning the soap: the receipt starts from 50 and ends at -50. */
    @Test
    public void returnReceiptCountsTheLedgerUpToTheReturn() throws Exception {
        // A credit sale of B1 for 50 after the form was opened puts the ledger at +50, so the
        // return's −100 ends at −50.
        SalesFixture.invoice(model, "", "Ali", "0", "B1=1");
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save and Print");
        com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        assertTrue(receipt, receipt.contains("Balance: -50"));
    }

    /** The return list's receipt of a return taken on account shows the balance reduced too. */
    @Test
    public void returnListReceiptShowsTheBalanceReduced() throws Exception {
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save");
        // Same check as the form's receipt, read from the return list's receipt instead.
        String receipt = listReceipt();
        assertTrue(receipt, receipt.contains("Balance: -100"));
    }

    /** After a credit sale of Beta Oil (50), the return list's receipt also ends at the ledger's -50. */
    @Test
    public void returnListReceiptCountsTheLedgerUpToTheReturn() throws Exception {
        SalesFixture.invoice(model, "", "Ali", "0", "B1=1");
        fx(() -> items.getItems().get(0).getClmQty().setText("1"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save");
        String receipt = listReceipt();
        assertTrue(receipt, receipt.contains("Balance: -50"));
    }

    /** Prints the first return of the return list and gives the receipt's text. */
    private String listReceipt() throws Exception {
        InvoiceReturnDetail returns = fx(() -> {
            InvoiceReturnDetail detail = new InvoiceReturnDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<InvoiceReturnDetailModel> table = AccountsTestKit.field(returns, "tblInvoice");
        // Row 0 is selected before its print cell is clicked.
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> table.getItems().get(0).getClmPrint().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        // Reads PRINTED entry 0, so nothing may have been printed earlier in the test; the
        // discount test clears the list before calling this.
        return AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
    }

    /** 2 Alpha Soap at 100 with 10% tax, sold at 100% off, come back: the receipts and the report count 220 of discount. */
    @Test
    public void returnOfALineAtAHundredPercentDiscountPrintsAndReportsItsDiscount() throws Exception {
        // The model is replaced by a new shop before this sale, and openReturn below reads from
        // the new model.
        model = SalesFixture.shop();
        InvoiceInsert sale = fx(() -> {
            InvoiceInsert insert = new InvoiceInsert(model);
            new Scene(insert.getView());
            return insert;
        });
        fx(() -> { });
        SalesFixture.scan(sale, "A1");
        List<InvoiceModel> lines = SalesFixture.rows(sale, "tblInvoice");
        fx(() -> {
            lines.get(0).getClmQty().setText("2");
            lines.get(0).getClmTax().setText("10");
            // 2 × 100 plus 10% tax is 220, and the 100% discount takes all of it off, so nothing
            // is payable.
            lines.get(0).getClmDiscount().setText("100");
        });
        SalesFixture.type(sale, "txtPaidAmount", "0");
        AccountsTestKit.click(sale, "btnSave");
        openReturn();
        fx(() -> items.getItems().get(0).getClmQty().setText("2"));
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("0"));
        AccountsTestKit.press(form, "Save and Print");
        PurchaseFixture.await(() -> !AccountsTestKit.PRINTED.isEmpty());
        String receipt = AccountsTestKit.pdfText(AccountsTestKit.PRINTED.get(0));
        // The form's receipt shows the whole 220 as discount.
        assertTrue(receipt, receipt.contains("Total Discount: 220"));

        // Cleared so that listReceipt reads the list's receipt at index 0 rather than the form's.
        AccountsTestKit.PRINTED.clear();
        assertTrue(listReceipt().contains("Total Discount: 220"));
        InvoiceReturnDetail returns = fx(() -> {
            InvoiceReturnDetail detail = new InvoiceReturnDetail(model);
            new Scene(detail.getView());
            return detail;
        });
        TableView<InvoiceReturnDetailModel> table = AccountsTestKit.field(returns, "tblInvoice");
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> table.getItems().get(0).getClmReport().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        String report = ReportsTestKit.shownReport().replaceAll("[ \\t]+", " ");
        // The report's total row shows 2 units, 20 of tax, 220 of discount and 0 payable.
        assertTrue(report, report.contains("Total 2 20 220 0"));
    }

    @Test
    public void moreThanWasInvoicedCannotComeBack() throws Exception {
        // Entering 3 on a line of 2 is rejected at once with an alert, and the cell is emptied.
        fx(() -> items.getItems().get(0).getClmQty().setText("3"));
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 2 quantity available"));
        assertEquals("", fx(() -> items.getItems().get(0).getClmQty().getText()));
        // A refund larger than the cash in hand (200 from the sale) is refused.
        fx(() -> items.getItems().get(0).getClmQty().setText("2"));
        // A cash refund of 250 against the 200 in hand is refused on save, and no return row is
        // written.
        fx(() -> AccountsTestKit.text(form, "Paid * (F8)").setText("250"));
        AccountsTestKit.press(form, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 200 cash  available"));
        assertEquals(Collections.emptyList(), rows(model, "SELECT * FROM tbl_invoice_return"));
    }
}
