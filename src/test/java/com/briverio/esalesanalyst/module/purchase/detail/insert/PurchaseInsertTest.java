/*
 * Exercises the purchase entry form end to end against a seeded shop model. Rows are added the way
 * the barcode pick adds them, their batch fields are typed, and the form is saved. The tests then
 * query the database for the purchase, its detail lines, product stock, the stock book, the
 * supplier ledger and the cash register. Other tests check the row tax arithmetic, the payable and
 * remaining figures, the validation refusals, and the edit path that replaces a saved purchase's
 * postings. Alerts are recorded as kind|message, so a save shows as an entry starting with save|.
 */
package com.briverio.esalesanalyst.module.purchase.detail.insert;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.jfoenix.controls.JFXButton;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

public class PurchaseInsertTest {

    private Model model;
    private PurchaseInsert screen;

    @Before
    public void openScreen() throws Exception {
        model = PurchaseFixture.shop();
        screen = PurchaseFixture.open(model, () -> new PurchaseInsert(model), PurchaseInsert::getView);
        JFXButton save = field(screen, "btnSave");
        await(() -> !save.isDisable());
    }

    /** Adds a product row as picking it from the barcode list does, and types its batch line. */
    private void addRow(int productId, String batch, String price, String qty) throws Exception {
        // Calls the private pick method by name. It appends a row for the product, and the last
        // row is the one that gets filled in.
        call(screen, "getOrderDetailByProduct", productId);
        TableView<PurchaseInsertModel> table = field(screen, "tblPurchase");
        fx(() -> {
            PurchaseInsertModel row = table.getItems().get(table.getItems().size() - 1);
            row.getBatchNo().setText(batch);
            // Every added row gets an expiry date one year from today.
            row.getExpiryDate().setValue(LocalDate.now().plusYears(1));
            row.getPurchasePrice().setText(price);
            row.getReceiveQty().setText(qty);
        });
        // An empty FX task lets the updates queued by the edits above run before the caller reads
        // any totals.
        fx(() -> { });
    }

    private void text(String name, String value) throws Exception {
        TextInputControl field = field(screen, name);
        fx(() -> field.setText(value));
    }

    @Test
    public void savesPurchaseOfTwoProductsAndPostsStockLedgerAndCash() throws Exception {
        text("txtSupplier", "Supply Co");
        addRow(1, "A-01", "50", "10");
        addRow(2, "B-01", "100", "3");
        TextInputControl total = field(screen, "txtTotalAmount");
        // The total is 10 x 50 + 3 x 100.
        assertEquals("800", fx(() -> total.getText()));
        text("txtPaidAmount", "300");

        click(screen, "btnSave");

        assertTrue(ALERTS.toString(), ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
        // Payable is the full 800 even though 300 is paid. The first saved purchase gets id 1, so
        // its detail rows are looked up by that id.
        assertEquals(800, number(model, "SELECT payable FROM tbl_purchase WHERE supplier_id = '1'"), 0);
        assertEquals(2, number(model, "SELECT COUNT(*) FROM tbl_purchase_detail WHERE purchase_id = '1'"), 0);
        // A row's amount is price times quantity, here 50 x 10.
        assertEquals(500, number(model, "SELECT amount FROM tbl_purchase_detail WHERE batch_no = 'A-01'"), 0);
        // Stock rises by the received quantity and the batch enters the stock book at its price.
        assertEquals(15, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
        // Product 1 holds 5 before the purchase, so the 15 above is 5 + 10. Product 2 ends at
        // exactly the 3 received.
        assertEquals(3, number(model, "SELECT qty FROM tbl_product WHERE id = 2"), 0);
        assertEquals(100, number(model, "SELECT pur_price FROM tbl_stock WHERE stock_type = 'Purchase' AND batch_no = 'B-01'"), 0);
        // The unpaid rest is owed to the supplier; the paid part leaves the cash register.
        assertEquals(500, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE ids = 'PC1'"), 0);
        // The ledger's 500 is 800 payable less the 300 paid.
        assertEquals(300, number(model, "SELECT payment_out FROM tbl_cash_register WHERE ids = 'PC1'"), 0);
    }

    /**
     * Reads a form field's text on the FX thread.
     */
    private String text(String name) throws Exception {
        TextInputControl field = field(screen, name);
        return fx(() -> field.getText());
    }

    @Test
    public void rowTotalAddsSalesTaxThenWithholdingTaxOnTop() throws Exception {
        // 20 x 10 gives a base of 200.
        addRow(1, "A-01", "20", "10");
        TableView<PurchaseInsertModel> table = field(screen, "tblPurchase");
        PurchaseInsertModel row = fx(() -> table.getItems().get(0));
        fx(() -> row.getSalesTax().setText("10"));
        fx(() -> row.getWithholdingTax().setText("5"));
        // Lets the tax listeners recompute the row before it is read.
        fx(() -> { });
        // 200 + 10% = 220, then + 5% of 220 = 231
        assertEquals("231.0", fx(() -> row.getTotal().getText()));
        // The form total drops the decimal that the row total shows.
        assertEquals("231", text("txtTotalAmount"));
    }

    @Test
    public void payableTakesTheDiscountAfterTheAdvanceAndAddsTax() throws Exception {
        // The fields are typed directly, with no rows, so the payable arithmetic is checked on its
        // own.
        text("txtTotalAmount", "1000");
        text("txtAdvancePaid", "200");
        text("txtDiscountInPercentage", "10");
        text("txtTax", "50");
        text("txtPaidAmount", "400");
        // (1000 - 200) less 10% = 720, plus tax 50
        assertEquals("770", text("txtPayableAmount"));
        // Remaining is payable less paid, 770 - 400.
        assertEquals("370", text("txtRemainingAmount"));
        TextInputControl amount = field(screen, "txtDiscountInAmount");
        // While a percentage is entered, the amount field is locked, so only one kind of discount
        // applies at a time.
        assertTrue(fx(() -> amount.isDisable()));

        // Clearing the percentage unlocks the amount field. Taking 100 off 800 gives 700, plus 50
        // tax makes 750, and 750 - 400 leaves 350.
        text("txtDiscountInPercentage", "");
        text("txtDiscountInAmount", "100");
        assertEquals("750", text("txtPayableAmount"));
        assertEquals("350", text("txtRemainingAmount"));
    }

    @Test
    public void percentageDiscountLowersThePriceTheBatchEntersStockAt() throws Exception {
        text("txtSupplier", "Supply Co");
        addRow(1, "A-01", "50", "10");
        text("txtDiscountInPercentage", "10");
        text("txtPaidAmount", "0");
        click(screen, "btnSave");

        // 500 less 10% gives 450.
        assertEquals(450, number(model, "SELECT payable FROM tbl_purchase"), 0);
        // The 10% also comes off the unit price, 50 to 45, on the batch's stock row keyed P1.
        assertEquals(45, number(model, "SELECT pur_price FROM tbl_stock WHERE ids = 'P1'"), 0);
        assertEquals(450, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE ids = 'PC1'"), 0);
        // With nothing paid, no cash row is written and the whole 450 goes to the supplier ledger.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_cash_register WHERE ids = 'PC1'"), 0);
    }

    @Test
    public void refusesMissingFieldsUnknownSupplierAndPaymentAboveCash() throws Exception {
        // An empty form is refused with a numbered list of problems.
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|") && ALERTS.get(0).contains("1. "));

        // A row with an empty batch number is also refused.
        addRow(1, "", "50", "10");
        text("txtSupplier", "Supply Co");
        ALERTS.clear();
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|"));

        TableView<PurchaseInsertModel> table = field(screen, "tblPurchase");
        fx(() -> table.getItems().get(0).getBatchNo().setText("A-01"));
        // A supplier name not found in the model is refused.
        text("txtSupplier", "Nobody");
        ALERTS.clear();
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Supplier name does not exists"));

        text("txtSupplier", "Supply Co");
        // Paying more than the 10000.0 held in cash is refused.
        text("txtPaidAmount", "20000");
        ALERTS.clear();
        click(screen, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 10000.0 cash"));

        // None of the refused saves wrote a purchase or changed stock, so product 1 keeps its 5.
        assertEquals(0, number(model, "SELECT COUNT(*) FROM tbl_purchase"), 0);
        assertEquals(5, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
        assertFalse(ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
    }

    @Test
    public void editReplacesTheStockLedgerAndCashOfTheSavedPurchase() throws Exception {
        // Saved purchase 1 is 10 at 50 with 200 paid.
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 200);
        // as the list's Edit button opens the saved purchase
        PurchaseInsert edit = PurchaseFixture.open(model, () -> {
            PurchaseInsert form = new PurchaseInsert(model);
            // The edit state is set on the form's fields before it opens. purchaseAmount holds
            // 200.0, and the cash row after saving is 200.
            form.isEdit = true;
            form.orderNo = 0;
            form.purchaseAmount = new AtomicReference<>(200.0);
            form.supplierName = "Supply Co";
            form.editPurchaseId = 1;
            // The form's view is wrapped in a StackPane that serves as its root, and the fixture
            // shows that root.
            form.root = new StackPane(form.getView());
            form.pane = new Pane();
            return form;
        }, form -> form.root);
        TableView<PurchaseInsertModel> table = field(edit, "tblPurchase");
        await(() -> !table.getItems().isEmpty());
        // Only the quantity changes, from 10 to 12.
        fx(() -> table.getItems().get(0).getReceiveQty().setText("12"));
        fx(() -> { });
        click(edit, "btnSave");

        assertTrue(ALERTS.toString(), ALERTS.stream().anyMatch(a -> a.startsWith("save|")));
        assertEquals(12, number(model, "SELECT rec_qty FROM tbl_purchase_detail WHERE purchase_id = '1'"), 0);
        // The new payable is 12 x 50.
        assertEquals(600, number(model, "SELECT payable FROM tbl_purchase WHERE id = 1"), 0);
        // 5 before the purchase, 10 taken back, 12 received
        assertEquals(17, number(model, "SELECT qty FROM tbl_product WHERE id = 1"), 0);
        // The old stock rows under P1 are replaced rather than added to, so the sum is the new 12,
        // not 22.
        assertEquals(12, number(model, "SELECT SUM(quantity) FROM tbl_stock WHERE ids = 'P1'"), 0);
        // The ledger amount is 600 payable less the 200 paid.
        assertEquals(400, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE ids = 'PC1'"), 0);
        assertEquals(200, number(model, "SELECT payment_out FROM tbl_cash_register WHERE ids = 'PC1'"), 0);
    }
}
