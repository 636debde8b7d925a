/*
 * Drives a supplier order from entry to purchase. The order insert screen first refuses an advance
 * larger than the 1000 in the cash register, then saves an order for product A1 with a 100 cash
 * advance. The saved order, its detail line and the cash register payment are checked in the
 * database, and the order list shows the order and its report. Finally, the purchase insert screen
 * loads the order's line when order number 1 is chosen.
 */
package com.briverio.esalesanalyst.module.order;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.invoice.SalesFixture;
import com.briverio.esalesanalyst.module.order.insert.OrderInsert;
import com.briverio.esalesanalyst.module.order.insert.OrderInsertModel;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.briverio.esalesanalyst.module.purchase.detail.insert.PurchaseInsert;
import com.briverio.esalesanalyst.module.purchase.detail.insert.PurchaseInsertModel;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.TableView;

import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderTest {

    @Test
    public void orderWithAdvancePaymentIsListedReportedAndOpensInItsPurchaseInvoice() throws Exception {
        Model model = SalesFixture.shop();
        PurchaseFixture.run(model, "INSERT INTO tbl_supplier (id, date, name, phone_no, cnic, email) VALUES (1, CURRENT_DATE, 'Supply Co', '0300', '', '')");
        // The opening 1000 in the cash register is the cash the advance is checked against, as the
        // later alert text shows.
        PurchaseFixture.run(model, "INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES ('Opening', 1000, 0, CURRENT_DATE, 'O1')");
        OrderInsert insert = fx(() -> {
            OrderInsert screen = new OrderInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        // Lets jobs already queued on the JavaFX thread run before the fields are typed into.
        fx(() -> { });
        SalesFixture.type(insert, "txtSupplier", "Supply Co");
        SalesFixture.scan(insert, "A1");
        List<OrderInsertModel> items = SalesFixture.rows(insert, "tblOrder");
        // The row's controls are edited on the JavaFX thread; 5 at 60 are the quantity and price
        // checked in tbl_order_detail below.
        fx(() -> {
            items.get(0).getPurchasePrice().setText("60");
            items.get(0).getBookedQuantity().setText("5");
        });
        // The advance cannot be more than the cash in hand.
        SalesFixture.type(insert, "txtPaid", "1500");
        click(insert, "btnSave");
        // Only the last alert is checked; the whole alert list is the failure message.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 1000.0 cash  available"));
        SalesFixture.type(insert, "txtPaid", "100");
        click(insert, "btnSave");

        // supplier_id is stored as the text "1", and the payment method reads Cash although the
        // test never picks one.
        assertEquals(Arrays.asList(Arrays.asList(1, "1", 100.0, "Cash")),
                rows(model, "SELECT order_no, supplier_id, adv_payment, payment_method FROM tbl_order"));
        assertEquals(Arrays.asList(Arrays.asList(1, 1, 5.0, 60.0)),
                rows(model, "SELECT order_no, product_id, qty, pur_price FROM tbl_order_detail"));
        // The 100 advance appears as payment_out in the cash register row whose ids is OC1.
        assertEquals(Arrays.asList(Arrays.asList(100.0)), rows(model, "SELECT payment_out FROM tbl_cash_register WHERE ids = 'OC1'"));

        OrderDetail orders = fx(() -> {
            OrderDetail screen = new OrderDetail(model);
            new Scene(screen.getView());
            return screen;
        });
        TableView<OrderDetailModel> table = AccountsTestKit.field(orders, "tblOrder");
        // The first row is selected before the report button is fired.
        fx(() -> table.getSelectionModel().select(0));
        assertEquals("Supply Co", fx(() -> table.getItems().get(0).getSupplierName()));
        click(orders, "btnReport");
        String report = ReportsTestKit.shownReport();
        assertTrue(report, report.contains("Supply Co") && report.contains("100"));

        PurchaseInsert purchase = fx(() -> {
            PurchaseInsert screen = new PurchaseInsert(model);
            new Scene(screen.getView());
            return screen;
        });
        fx(() -> { });
        // Choosing order 1 only works once the combo box has items, so this waits for them.
        PurchaseFixture.await(() -> !purchase.cboOrderNo.getItems().isEmpty());
        fx(() -> purchase.cboOrderNo.getSelectionModel().select(Integer.valueOf(1)));
        List<PurchaseInsertModel> lines = SalesFixture.rows(purchase, "tblPurchase");
        // The loaded line carries the order's product together with its booked 5 at 60.
        assertEquals(Arrays.asList("Alpha Soap", "5", "60"), fx(() -> Arrays.asList(lines.get(0).getProduct().getText(),
                lines.get(0).getBookedQuantity().getText(), lines.get(0).getPurchasePrice().getText())));
    }
}
