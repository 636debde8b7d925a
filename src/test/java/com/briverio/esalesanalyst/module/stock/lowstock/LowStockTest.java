/*
 * Checks the low stock report of the stock screen by product, company and supplier. Two products
 * come from InventoryKit, and a third is added by SQL with plenty of stock. The panel takes a
 * typed quantity, and each product is judged against its own limit or the typed one. reportOf
 * switches the report type, fills the optional name filter and returns the report text.
 */
package com.briverio.esalesanalyst.module.stock.lowstock;

import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.biscuit;
import static com.briverio.esalesanalyst.module.product.InventoryKit.cheese;
import static com.briverio.esalesanalyst.module.product.InventoryKit.choose;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static com.briverio.esalesanalyst.module.product.InventoryKit.report;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.stock.StockDetail;

import javafx.scene.layout.StackPane;

import org.junit.Test;

public class LowStockTest {

    /**
     * nameKey is null for the product-wise report. Otherwise the named filter field is filled
     * before the report button is pressed.
     */
    private static String reportOf(Model model, StackPane view, String type, String nameKey, String name) throws Exception {
        choose(model, view, "type", type);
        if (nameKey != null) {
            fx(() -> input(model, view, nameKey).setText(name));
        }
        press(model, view, "report");
        return report();
    }

    @Test
    public void productsBelowTheirOwnOrTheTypedLimitAreReportedByProductCompanyAndSupplier() throws Exception {
        Model model = model();
        biscuit(model);
        cheese(model, 8);
        // Biscuit: 3 packs against the typed limit of 4; Cheese: 8 pieces against its own 10.
        execute(model, "UPDATE tbl_product SET max_quantity = 10 WHERE p_name = 'Cheese'");
        // Cake copies biscuit's category and sub-category and belongs to the company the company
        // filter uses below. Its opening stock of 60 in batch K1 is above both limits, so it must
        // never be listed.
        execute(model, "INSERT INTO tbl_product(p_name, company_name, category, sub_category, uom, sec_unit, barcode, location, size, product_type, qty)"
                + " SELECT 'Cake', 'Acme', category, sub_category, '2', '1', 'CK1', 'Shelf 2', '12', 'Batch wise', 60 FROM tbl_product WHERE p_name = 'Biscuit'");
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'K1', 60, 2, 'Opening Stock', id, 120 FROM tbl_product WHERE p_name = 'Cake'");
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "low_stock_report");
        fx(() -> input(model, view, "low_stock_quantity").setText("4"));

        String text = reportOf(model, view, "product_wise", null, null);
        assertTrue(text, text.contains("Biscuit") && text.contains("Cheese") && !text.contains("Cake"));
        text = reportOf(model, view, "company_wise", "company_name", "Acme");
        // The company filter lists biscuit only, because cake is in that company but is not low.
        assertTrue(text, text.contains("Biscuit") && !text.contains("Cheese") && !text.contains("Cake"));
        text = reportOf(model, view, "supplier_wise", "supplier_name", "Milkman");
        // The supplier filter lists cheese only.
        assertTrue(text, text.contains("Cheese") && !text.contains("Biscuit"));
    }
}
