/*
 * Drives the return form opened against a saved purchase. Setup writes purchase 1 and sets the
 * purchase id, supplier name, root and pane the way the list's return button does. It then waits
 * for the purchase's line to load and keeps that row. One test returns part of the purchase and
 * checks the return record, stock, stock book, cash register and supplier ledger. The other checks
 * the quantity limit applied while typing, against what was bought, and the limit applied on save,
 * against what is still in stock.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return.insert;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.time.LocalDate;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

public class PurchaseReturnInsertTest {

    private Model model;
    private PurchaseReturnInsert screen;
    /**
     * The single line loaded from purchase 1, which both tests edit.
     */
    private PurchaseReturnInsertModel row;

    /** Purchase 1 of 10 Alpha Soap at 50 (200 paid), opened for return as the list's return button does. */
    @Before
    public void openReturn() throws Exception {
        model = PurchaseFixture.shop();
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        screen = PurchaseFixture.open(model, () -> {
            PurchaseReturnInsert form = new PurchaseReturnInsert(model);
            form.purchaseId = 1;
            form.supplierName = "Supply Co";
            // The form's view is wrapped in a StackPane that acts as its root, and the fixture
            // shows that root.
            form.root = new StackPane(form.getView());
            form.pane = new Pane();
            return form;
        }, form -> form.root);
        TableView<PurchaseReturnInsertModel> table = field(screen, "tblPurchase");
        // The line is filled in from the saved purchase after the form opens.
        await(() -> !table.getItems().isEmpty());
        row = fx(() -> table.getItems().get(0));
    }

    private void text(String name, String value) throws Exception {
        TextInputControl field = field(screen, name);
        fx(() -> field.setText(value));
    }

    @Test
    public void returnsPartOfAPurchaseAndTakesItOutOfStockAndTheSupplierBalance() throws Exception {
        // The line opens with the full 10 bought.
        assertEquals("10", fx(() -> row.getReceiveQty().getText()));
        fx(() -> row.getReceiveQty().setText("4"));
        // Lets the total listeners run before the paid amount is typed.
        fx(() -> { });
        text("txtPaidAmount", "100");
        click(screen, "btnSave");

        assertTrue(ALERTS.toString(), ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
        // The payable is 4 returned at 50.
        assertEquals(200, number(model, "SELECT payable FROM tbl_purchase_return WHERE id = 1"), 0);
        assertEquals(4, number(model, "SELECT rec_qty FROM tbl_purchase_return_detail WHERE purchase_id = '1'"), 0);
        // 15 after the purchase, less the 4 returned.
        assertEquals(11, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
        assertEquals(-4, number(model, "SELECT quantity FROM tbl_stock WHERE ids = 'PR1'"), 0);
        // 100 comes back in cash; the other 100 of the returned goods is taken off what is owed
        assertEquals(100, number(model, "SELECT payment_in FROM tbl_cash_register WHERE ids = 'PRC1'"), 0);
        // 200 returned less 100 refunded lowers the supplier balance by 100.
        assertEquals(-100, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE ids = 'PRC1'"), 0);
    }

    @Test
    public void refusesToReturnMoreThanWasBoughtOrIsStillInStock() throws Exception {
        // The check runs as the quantity is typed. Anything above the 10 bought raises an alert
        // and empties the field.
        fx(() -> row.getReceiveQty().setText("12"));
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Only 10.0 quantity available"));
        assertEquals("", fx(() -> row.getReceiveQty().getText()));

        // four of the batch were sold since
        PurchaseFixture.run(model, "INSERT INTO tbl_stock (date, batch_no, quantity, stock_type, product_id, ids) VALUES (CURRENT_DATE, 'A-01', -4, 'Invoice', 1, 'I1')");
        // 8 is within the 10 bought, so typing accepts it. The batch now holds only 10 - 4 = 6, so
        // saving refuses it.
        fx(() -> row.getReceiveQty().setText("8"));
        text("txtPaidAmount", "0");
        ALERTS.clear();
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 6.0 quantity available for Alpha Soap."));
        // The refused save wrote no return, and product stock stays at 15.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_purchase_return"), 0);
        assertEquals(15, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
    }
}
