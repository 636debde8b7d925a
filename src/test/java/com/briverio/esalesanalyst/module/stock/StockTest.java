/*
 * Drives the stock screen end to end on a fresh model holding InventoryKit's Biscuit product: it
 * presses buttons, types into fields, then checks the rows in tbl_stock and tbl_product and the
 * report text. Quantities are typed in packs but stored in pieces, 12 to a pack in these figures.
 * The opening batch B1 holds 36 pieces at 10. The move helper saves one movement, lastTable finds
 * the movements table opened by a double click, and ALERTS collects the messages the screen
 * raises.
 */
package com.briverio.esalesanalyst.module.stock;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.rows;
import static com.briverio.esalesanalyst.module.product.InventoryKit.biscuit;
import static com.briverio.esalesanalyst.module.product.InventoryKit.choose;
import static com.briverio.esalesanalyst.module.product.InventoryKit.enter;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static com.briverio.esalesanalyst.module.product.InventoryKit.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.stock.overall.StockOverAllModel;

import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class StockTest {

    /**
     * Fills the add form for one Biscuit movement of the given type and saves it. When a price is
     * given, the total purchase is set to price times quantity as a double, so 240 for 2 packs
     * writes "480.0". A null price leaves both price fields as they were, which the stock out
     * calls use.
     */
    static void move(Model model, StackPane view, String type, String batch, String price, String quantity) throws Exception {
        choose(model, view, "a_stock_type", type);
        fx(() -> input(model, view, "a_product_name").setText("Biscuit"));
        enter(input(model, view, "a_product_name"));
        fx(() -> {
            input(model, view, "a_batch_no").setText(batch);
            if (price != null) {
                input(model, view, "a_purchase_price_item").setText(price);
                input(model, view, "a_total_purchase").setText(String.valueOf(Double.parseDouble(price) * Double.parseDouble(quantity)));
            }
            input(model, view, "a_quantity").setText(quantity);
        });
        press(model, view, "save");
    }

    @SuppressWarnings("unchecked")
    private static TableView<StockOverAllModel> lastTable(StackPane view) {
        TableView<StockOverAllModel> table = null;
        for (Node node : view.lookupAll(".table-view")) {
            table = (TableView<StockOverAllModel>) node;
        }
        return table;
    }

    @Test
    public void stockInAndOutPostPerPieceAndAreListedEditedAndReported() throws Exception {
        Model model = model();
        biscuit(model);
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "add");
        // Packs of 12: 2 packs in at 240 a pack, then 1 pack out of the opening batch.
        move(model, view, "stock_in", "B2", "240", "2");
        move(model, view, "stock_out", "B1", null, "1");
        // 2 packs at 240 are 24 pieces at 20, worth 480. 1 pack out of B1 is -12 pieces at B1's
        // price of 10.
        assertEquals(Arrays.asList(
                Arrays.asList("Opening Stock", "B1", 36.0, 10.0, 360.0),
                Arrays.asList("Stock In", "B2", 24.0, 20.0, 480.0),
                Arrays.asList("Stock Out", "B1", -12.0, 10.0, -120.0)),
                rows(model, "SELECT stock_type, batch_no, quantity, pur_price, balance FROM tbl_stock ORDER BY id"));
        // 36 + 24 - 12 = 48 pieces, which tblStock shows as 4 packs.
        assertEquals(48.0, rows(model, "SELECT qty FROM tbl_product").get(0).get(0));
        TableView<StockModel> table = field(detail, "tblStock");
        assertEquals(4.0, table.getItems().get(0).getQty(), 0.001);

        fx(() -> table.getSelectionModel().select(0));
        // A primary-button event with a click count of 2 on the selected Biscuit row opens its
        // list of movements.
        fx(() -> table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, true, false, false, null)));
        // An empty fx task runs before the table lookup, so work queued by the click can finish
        // first.
        fx(() -> { });
        TableView<StockOverAllModel> movements = lastTable(view);
        assertEquals(3, movements.getItems().size());
        // The out row of 1 pack becomes 3 packs: the 24 pieces left in B1 allow 2 more.
        fx(() -> movements.getSelectionModel().select(2));
        press(model, view, "edit");
        fx(() -> input(model, view, "a_quantity").setText("3"));
        ALERTS.clear();
        press(model, view, "save");
        // ALERTS is the failure message, so any refusal shows up. The out row becomes -36 pieces,
        // and the product falls to 36 + 24 - 36 = 24 pieces, or 2 packs.
        assertEquals(ALERTS.toString(), -36.0, rows(model, "SELECT quantity FROM tbl_stock WHERE stock_type = 'Stock Out'").get(0).get(0));
        assertEquals(24.0, rows(model, "SELECT qty FROM tbl_product").get(0).get(0));
        assertEquals(2.0, table.getItems().get(0).getQty(), 0.001);

        fx(() -> movements.getSelectionModel().select(1));
        press(model, view, "report");
        String text = report();
        assertTrue(text, text.contains("Biscuit") && text.contains("Stock In") && text.contains("B2"));
    }

    @Test
    public void stockOutTakesTheBatchAverageButNeverMoreThanTheBatchHoldsAndATransferMovesPieces() throws Exception {
        Model model = model();
        biscuit(model);
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "add");
        // 1 pack at 192 adds 12 pieces at 16 each to B1.
        move(model, view, "stock_in", "B1", "192", "1");
        ALERTS.clear();
        // 5 packs are 60 pieces, but B1 holds 48, only 4 packs, so this save raises the first
        // alert.
        move(model, view, "stock_out", "B1", null, "5");
        // A second opening stock for B1 must raise the second alert, an error.
        move(model, view, "opening_stock", "B1", "120", "1");
        move(model, view, "stock_out", "B1", null, "4");
        // B1 holds 36 pieces at 10 and 12 at 16: 48 pieces worth 552, 11.5 a piece.
        assertEquals(ALERTS.toString(), 3, ALERTS.size());
        assertTrue(ALERTS.get(0), ALERTS.get(0).contains("Only 4 quantity available"));
        assertTrue(ALERTS.get(1), ALERTS.get(1).startsWith("error|"));
        // The one saved out row takes all 48 pieces at the 552 / 48 = 11.5 average, worth -552,
        // which leaves the product at 0.
        assertEquals(Arrays.asList(Arrays.asList(-48.0, 11.5, -552.0)),
                rows(model, "SELECT quantity, pur_price, balance FROM tbl_stock WHERE stock_type = 'Stock Out'"));
        assertEquals(0.0, rows(model, "SELECT qty FROM tbl_product").get(0).get(0));

        // B2 gets 2 packs at 120 a pack: 24 pieces at 10.
        move(model, view, "stock_in", "B2", "120", "2");
        choose(model, view, "a_stock_type", "stock_transfer");
        fx(() -> input(model, view, "a_product_name").setText("Biscuit"));
        enter(input(model, view, "a_product_name"));
        fx(() -> input(model, view, "a_transfer_from").setText("B2"));
        enter(input(model, view, "a_transfer_from"));
        fx(() -> {
            input(model, view, "a_quantity").setText("1");
            input(model, view, "a_transfer_to").setText("B3");
        });
        press(model, view, "save");
        // The transfer writes two rows at B2's price: 12 pieces out of B2 and the same 12 into B3.
        // Its net is zero, so the product stays at 24.
        assertEquals(Arrays.asList(Arrays.asList("B2", -12.0, 10.0), Arrays.asList("B3", 12.0, 10.0)),
                rows(model, "SELECT batch_no, quantity, pur_price FROM tbl_stock WHERE description LIKE 'Stock Transfer%' ORDER BY id"));
        assertEquals(24.0, rows(model, "SELECT qty FROM tbl_product").get(0).get(0));
    }

    @Test
    public void stockReportsValueTheListedProductsAndTheirBatches() throws Exception {
        Model model = model();
        biscuit(model);
        // B2 is added straight into tbl_stock as 24 pieces at 20, worth 480, and the product's qty
        // is raised to 36 + 24 = 60 to match.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'B2', 24, 20, 'Stock In', id, 480 FROM tbl_product");
        execute(model, "UPDATE tbl_product SET qty = 60");
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "report");
        press(model, view, "report");
        String text = report();
        // 60 pieces are 5 packs worth 840.
        assertTrue(text, text.contains("Biscuit") && text.contains("Acme") && text.contains("5 840"));
        // The batch wise report shows B1's 36 pieces as 3 packs and B2's 24 pieces as 2 packs.
        choose(model, view, "type", "batch_wise");
        press(model, view, "report");
        text = report();
        assertTrue(text, text.contains("B1 3") && text.contains("B2 2"));
    }

    @Test
    public void aCustomDurationShowsItsDatesAgainAfterAnotherReportType() throws Exception {
        Model model = model();
        biscuit(model);
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "report");
        // A custom duration is chosen under stock and sales, then the view is switched away and
        // back; the From date picker must be visible again.
        choose(model, view, "stock_report_view", "stock_and_sales");
        choose(model, view, "duration", "custom");
        choose(model, view, "stock_report_view", "detail_wise");
        choose(model, view, "stock_report_view", "stock_and_sales");
        // The From picker is found by its translated prompt. If none matches, from stays null and
        // the assertion fails with a NullPointerException.
        DatePicker from = null;
        for (Node node : view.lookupAll(".date-picker")) {
            if (new Trans(model).trans("from").equals(((DatePicker) node).getPromptText())) {
                from = (DatePicker) node;
            }
        }
        assertTrue(from.isVisible());
    }

    @Test
    public void stockOutKeepsTheProductsExpiryDate() throws Exception {
        Model model = model();
        biscuit(model);
        execute(model, "UPDATE tbl_product SET expiry_date = CURRENT_DATE + 100 DAY");
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "add");
        // One pack out leaves 36 - 12 = 24 pieces. The query matches only a product whose expiry
        // date is still 100 days ahead.
        move(model, view, "stock_out", "B1", null, "1");
        assertEquals(Arrays.asList(Arrays.asList(24.0)),
                rows(model, "SELECT qty FROM tbl_product WHERE expiry_date = CURRENT_DATE + 100 DAY"));
    }

    @Test
    public void urduStockReportsPutEachValueUnderItsMirroredHeader() throws Exception {
        Model model = model();
        biscuit(model);
        // The language is set before the screen is built.
        model.setLanguageName("Urdu");
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "report");
        choose(model, view, "stock_report_view", "specific_batch");
        // The specific batch report for B1 shows its 3 packs worth 360, then a totals line that
        // starts with the same two values.
        fx(() -> input(model, view, "batch_no").setText("B1"));
        press(model, view, "report");
        String text = report();
        // Urdu columns run right to left: worth, quantity, location ... serial, then the totals.
        assertTrue(text, text.contains("360 3 Shelf 1 Acme Biscuit BSC1 1\n360 3 "));
        choose(model, view, "stock_report_view", "detail_wise");
        choose(model, view, "type", "batch_wise");
        press(model, view, "report");
        text = report();
        // In the batch wise view the B1 row leads with its 3 packs.
        assertTrue(text, text.contains("3 B1 Shelf 1 Acme Biscuit 1\n3 "));
        choose(model, view, "type", "product_wise");
        press(model, view, "report");
        text = report();
        assertTrue(text, text.contains("360 3 Shelf 1 Acme Biscuit BSC1 1\n360 3 "));
    }
}
