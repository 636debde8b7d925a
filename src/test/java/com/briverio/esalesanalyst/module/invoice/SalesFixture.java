package com.briverio.esalesanalyst.module.invoice;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceModel;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * A shop to sell from, written as the customer, product and opening stock screens write it, and
 * the steps the sales screens' tests share.
 */
public final class SalesFixture {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SalesFixture() {
    }

    /**
     * Customer Ali (no credit limit); Alpha Soap (barcode A1, retail 100, wholesale 90, cost 60)
     * and Beta Oil (B1, retail 50, wholesale 45, cost 30), unit PCS, sold without batch, 10 of each
     * in stock.
     */
    public static Model shop() throws Exception {
        // Every table below starts empty, so the fixed ids 1 and 2 are the ones the tests look up.
        Model model = AccountsTestKit.model();
        PurchaseFixture.run(model, "INSERT INTO tbl_customer (id, name, area, credit_limit) VALUES (1, 'Ali', 'North', 0)");
        PurchaseFixture.run(model, "INSERT INTO tbl_category (id, category_name) VALUES (1, 'General')");
        // The qty of 10 is the on-hand count the invoice screen checks against, and it matches the
        // opening stock rows below.
        PurchaseFixture.run(model, "INSERT INTO tbl_product (id, p_name, barcode, category, uom, size, qty, tax, product_type, location)"
                + " VALUES (1, 'Alpha Soap', 'A1', '1', '1', '1', 10, 0, 'Without Batch', 'R1'), (2, 'Beta Oil', 'B1', '1', '1', '1', 10, 0, 'Without Batch', 'R2')");
        // The empty batch_no pairs each price with a product sold 'Without Batch'; p_id is stored
        // as text.
        PurchaseFixture.run(model, "INSERT INTO tbl_price_list (id, p_id, batch_no, purchase_price, sales_price, whole_sale_price, comment, mrp)"
                + " VALUES (1, '1', '', 60, 100, 90, 0, 0), (2, '2', '', 30, 50, 45, 0, 0)");
        // balance is quantity times purchase price: 10 x 60 = 600 and 10 x 30 = 300.
        PurchaseFixture.run(model, "INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, product_id, expiry_status, stock_type, description, ids, balance)"
                + " VALUES (CURRENT_DATE, '', 10, 60, 1, 'OFF', 'Opening Stock', '', 'OS1', 600), (CURRENT_DATE, '', 10, 30, 2, 'OFF', 'Opening Stock', '', 'OS2', 300)");
        return model;
    }

    /**
     * Saves a sale through the invoice screen: each item is "barcode=qty", the salesman and the
     * customer may be empty (a walk-in sale), and paid is what the customer pays.
     */
    public static void invoice(Model model, String salesman, String customer, String paid, String... items) throws Exception {
        InvoiceInsert screen = AccountsTestKit.fx(() -> {
            InvoiceInsert insert = new InvoiceInsert(model);
            new Scene(insert.getView());
            return insert;
        });
        // An empty run on the JavaFX thread lets work the screen queued while opening finish
        // before the first scan.
        AccountsTestKit.fx(() -> { });
        for (String item : items) {
            // Scanning first creates the rows. Quantities are then matched to rows by position, so
            // each item must add exactly one new row, in order.
            scan(screen, item.split("=")[0]);
        }
        // getItems is the table's live list, so it holds the rows the scans just added.
        List<InvoiceModel> rows = rows(screen, "tblInvoice");
        AccountsTestKit.fx(() -> {
            for (int i = 0; i < items.length; i++) {
                // An item without "=" has no index 1 and throws here.
                rows.get(i).getClmQty().setText(items[i].split("=")[1]);
            }
        });
        // Paid is typed last because choosing a customer can change the paid field. With no
        // customer the screen fills it with the whole payable.
        type(screen, "txtSalesMan", salesman);
        type(screen, "txtCustomerName", customer);
        type(screen, "txtPaidAmount", paid);
        AccountsTestKit.click(screen, "btnSave");
    }

    /** Types a barcode into the screen's barcode field and presses Enter, as a scanner does. */
    public static void scan(Object screen, String barcode) throws Exception {
        enter(screen, "txtBarcode", barcode);
    }

    /** Types into a screen's field and presses Enter. */
    public static void enter(Object screen, String field, String text) throws Exception {
        TextField input = AccountsTestKit.field(screen, field);
        AccountsTestKit.fx(() -> {
            input.setText(text);
            // The Enter press is what makes the field act on its text. setText alone only fires
            // the text listeners.
            input.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        // Lets whatever the Enter handler queued finish before the caller reads the screen.
        AccountsTestKit.fx(() -> { });
    }

    /** Sets the text of a screen's field on the JavaFX thread, so its listeners run. */
    public static void type(Object screen, String field, String text) throws Exception {
        TextField input = AccountsTestKit.field(screen, field);
        // No Enter is pressed, so only text-change listeners react.
        AccountsTestKit.fx(() -> input.setText(text));
    }

    /**
     * Returns the table's live item list, typed as the caller asks. Rows read later reflect any
     * later change.
     */
    public static <T> List<T> rows(Object screen, String table) throws Exception {
        TableView<T> view = AccountsTestKit.field(screen, table);
        return view.getItems();
    }
}
