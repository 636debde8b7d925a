/*
 * Tests the price list screen, which prices a product's batch only while that batch is in stock,
 * through its form and list, and checks the tbl_price_list rows. The InventoryKit biscuit product
 * comes with batch B1 already priced, so batch B2 is given stock before the screen is made. The
 * price helper names Biscuit in the form, confirms it with Enter, fills the batch and prices, and
 * saves. Refused saves are read back from ALERTS in order.
 */
package com.briverio.esalesanalyst.module.product.pricelist;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.rows;
import static com.briverio.esalesanalyst.module.product.InventoryKit.biscuit;
import static com.briverio.esalesanalyst.module.product.InventoryKit.enter;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static com.briverio.esalesanalyst.module.product.InventoryKit.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;

import java.util.Arrays;

import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class PriceListTest {

    private static void price(Model model, StackPane view, String batch, String purchase, String sale) throws Exception {
        fx(() -> input(model, view, "a_product_name").setText("Biscuit"));
        enter(input(model, view, "a_product_name"));
        fx(() -> {
            input(model, view, "a_batch_no").setText(batch);
            input(model, view, "purchase_price_item").setText(purchase);
            input(model, view, "sale_item").setText(sale);
        });
        press(model, view, "save");
    }

    @Test
    public void pricesOfABatchInStockAreAddedPerUnitListedEditedReportedAndDeleted() throws Exception {
        Model model = model();
        biscuit(model);
        // 24 pieces of B2 at 11 each, with balance 264 = 24 × 11, written as a Stock In row so the
        // batch counts as in stock.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'B2', 24, 11, 'Stock In', id, 264 FROM tbl_product");
        PriceListDetail detail = fx(() -> new PriceListDetail(model));
        StackPane view = detail.getView();
        press(model, view, "add");
        // Prices are entered for the base unit (a Pack of 12) and kept per piece.
        price(model, view, "B2", "240", "300");
        // 240 / 12 = 20 and 300 / 12 = 25 are stored, next to B1's 10 and 15 from the kit product.
        assertEquals(Arrays.asList(Arrays.asList("B1", 10.0, 15.0), Arrays.asList("B2", 20.0, 25.0)),
                rows(model, "SELECT batch_no, purchase_price, sales_price FROM tbl_price_list ORDER BY id"));
        TableView<PriceListModel> table = field(detail, "tblPriceList");
        assertEquals(2, table.getItems().size());
        // The list shows the sale price per pack again: 25 × 12 = 300.
        assertEquals(300.0, table.getItems().get(1).getSaleItem(), 0.001);

        fx(() -> table.getSelectionModel().select(1));
        press(model, view, "edit");
        fx(() -> input(model, view, "sale_item").setText("26"));
        // The edited 26 is stored as 26.0, and the report below shows 312, which is 26 × 12.
        press(model, view, "save");
        assertEquals(26.0, rows(model, "SELECT sales_price FROM tbl_price_list WHERE batch_no = 'B2'").get(0).get(0));

        fx(() -> table.getSelectionModel().select(1));
        press(model, view, "report");
        String text = report();
        assertTrue(text, text.contains("Biscuit") && text.contains("B2") && text.contains("312"));

        fx(() -> table.getSelectionModel().select(0));
        // Row 0 is B1; the delete with remarks leaves only B2, and the list drops to one row.
        press(model, view, "delete");
        fx(() -> input(model, view, "a_remarks").setText("old price"));
        press(model, view, "save");
        assertEquals(Arrays.asList(Arrays.asList("B2")), rows(model, "SELECT batch_no FROM tbl_price_list"));
        assertEquals(1, table.getItems().size());
    }

    @Test
    public void aBatchNotInStockOrPricedTwiceOrEmptyFieldsSaveNothing() throws Exception {
        Model model = model();
        biscuit(model);
        PriceListDetail detail = fx(() -> new PriceListDetail(model));
        StackPane view = detail.getView();
        press(model, view, "add");
        // B9 has no stock and B1 already has a price, so both saves are refused. The third save,
        // with the name cleared, gives an alert naming the Product Name field. Only the kit's B1
        // row stays.
        price(model, view, "B9", "240", "300");
        price(model, view, "B1", "240", "300");
        fx(() -> input(model, view, "a_product_name").clear());
        press(model, view, "save");
        assertEquals(ALERTS.toString(), 3, ALERTS.size());
        assertTrue(ALERTS.get(0), ALERTS.get(0).contains("not available in stock"));
        assertTrue(ALERTS.get(1), ALERTS.get(1).contains("cannot added again"));
        assertTrue(ALERTS.get(2), ALERTS.get(2).contains("Product Name"));
        assertEquals(1, rows(model, "SELECT null FROM tbl_price_list").size());
    }
}
