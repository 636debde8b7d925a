/*
 * Drives the purchase item return form after a fixture purchase of 10 at 50 into batch A-01. A
 * product row is added through the barcode pick, its batch, price and quantity are typed, and the
 * form is saved. The first test checks the return record, its detail line, the lowered product
 * stock, a negative stock row, and the split between cash refunded and supplier balance reduced.
 * The second test checks the batch quantity limit and the supplier name lookup, and that neither
 * refused save writes anything.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.time.LocalDate;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.junit.Before;
import org.junit.Test;

public class PurchaseItemReturnInsertTest {

    private Model model;
    private PurchaseItemReturnInsert screen;

    /** 10 Alpha Soap of batch A-01 bought at 50 (purchase 1), and the item return form open. */
    @Before
    public void openScreen() throws Exception {
        model = PurchaseFixture.shop();
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        screen = PurchaseFixture.open(model, () -> new PurchaseItemReturnInsert(model), PurchaseItemReturnInsert::getView);
        // An empty FX task lets the work the form queued while opening finish first.
        fx(() -> { });
    }

    /** Adds the product as picking it from the barcode list does, and types its return line. */
    private void returnItems(String qty) throws Exception {
        // Calls the private pick method by name with product 1. The row is then read at index 0,
        // so the table is expected to start empty.
        call(screen, "getOrderDetailByProduct", 1);
        TableView<PurchaseItemReturnInsertModel> table = field(screen, "tblPurchase");
        fx(() -> {
            PurchaseItemReturnInsertModel row = table.getItems().get(0);
            row.getBatchNo().setText("A-01");
            row.getPurchasePrice().setText("50");
            row.getReceiveQty().setText(qty);
        });
        // Lets the total listeners run before the caller reads the form.
        fx(() -> { });
    }

    private void text(String name, String value) throws Exception {
        TextInputControl field = field(screen, name);
        fx(() -> field.setText(value));
    }

    @Test
    public void returnsItemsOfABatchAndTakesThemOutOfStockAndTheSupplierBalance() throws Exception {
        text("txtSupplier", "Supply Co");
        returnItems("3");
        TextInputControl total = field(screen, "txtTotalAmount");
        // 3 returned at 50.
        assertEquals("150", fx(() -> total.getText()));
        text("txtPaidAmount", "50");
        click(screen, "btnSave");

        assertTrue(ALERTS.toString(), ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
        assertEquals(150, number(model, "SELECT payable FROM tbl_purchase_item_return"), 0);
        assertEquals(3, number(model, "SELECT rec_qty FROM tbl_purchase_item_return_detail WHERE batch_no = 'A-01'"), 0);
        // Stock was 15 after the purchase, and 3 go back.
        assertEquals(12, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
        // The stock book records the return as a negative quantity under PIR1.
        assertEquals(-3, number(model, "SELECT quantity FROM tbl_stock WHERE ids = 'PIR1'"), 0);
        // 50 comes back in cash and the other 100 is taken off what is owed to the supplier
        assertEquals(50, number(model, "SELECT payment_in FROM tbl_cash_register WHERE ids = 'PIRC1'"), 0);
        // The ledger row is negative because 150 returned less the 50 refunded lowers what is owed
        // by 100.
        assertEquals(-100, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE ids = 'PIRC1'"), 0);
    }

    @Test
    public void refusesToReturnMoreThanTheBatchHoldsOrForAnUnknownSupplier() throws Exception {
        text("txtSupplier", "Supply Co");
        // 12 is more than the 10 that batch A-01 took in.
        returnItems("12");
        text("txtPaidAmount", "0");
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Product \"Alpha Soap\" with BatchNo \"A-01\" have only available Qty of 10"));

        TableView<PurchaseItemReturnInsertModel> table = field(screen, "tblPurchase");
        // 2 is within the batch, so the next refusal comes from the supplier name alone.
        fx(() -> table.getItems().get(0).getReceiveQty().setText("2"));
        text("txtSupplier", "Nobody");
        ALERTS.clear();
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Supplier name does not exists"));

        // Neither refused save wrote a return, and stock stays at 15.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_purchase_item_return"), 0);
        assertEquals(15, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
    }
}
