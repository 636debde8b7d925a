/*
 * Checks the stock expiry report of the stock screen, filtered by product, company and supplier.
 * Two products come from InventoryKit, and SQL then moves or adds batches so their expiry dates
 * fall before, inside and beyond the limit. The expiry panel takes a typed number of days.
 * reportOf switches the report type, fills the optional name filter and returns the text of the
 * report shown.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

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

public class StockExpiryTest {

    /**
     * nameKey is null for the product-wise report, which has no name filter. Otherwise the field
     * with that key gets the name before the report button is pressed.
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
    public void batchesExpiringWithinTheLimitAreReportedByProductCompanyAndSupplier() throws Exception {
        Model model = model();
        biscuit(model);
        cheese(model, 8);
        // Moves batch B1 to yesterday so that it is reported as expired.
        execute(model, "UPDATE tbl_stock SET expiry_date = CURRENT_DATE - 1 DAY WHERE batch_no = 'B1'");
        // B2 expires in 10 days, inside the 30-day limit, and B3 in 100 days, beyond it. B4 is
        // stocked in and then out by the same 12, so its balance nets to zero.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, expiry_date, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'B2', 12, 10, CURRENT_DATE + 10 DAY, 'Stock In', id, 120 FROM tbl_product WHERE p_name = 'Biscuit'"
                + " UNION ALL SELECT CURRENT_DATE, 'B3', 12, 10, CURRENT_DATE + 100 DAY, 'Stock In', id, 120 FROM tbl_product WHERE p_name = 'Biscuit'"
                + " UNION ALL SELECT CURRENT_DATE, 'B4', 12, 10, CURRENT_DATE + 5 DAY, 'Stock In', id, 120 FROM tbl_product WHERE p_name = 'Biscuit'"
                + " UNION ALL SELECT CURRENT_DATE, 'B4', -12, 10, CURRENT_DATE + 5 DAY, 'Stock Out', id, -120 FROM tbl_product WHERE p_name = 'Biscuit'");
        StockDetail detail = fx(() -> new StockDetail(model));
        StackPane view = detail.getView();
        press(model, view, "expiry_report");
        fx(() -> input(model, view, "stock_expiry_limit_no_days").setText("30"));

        // Biscuit takes the typed 30 days, Cheese its own 200; B3 expires later and B4 is sold out.
        String text = reportOf(model, view, "product_wise", null, null);
        assertTrue(text, text.contains("B1") && text.contains("Expired") && text.contains("B2") && text.contains("10 Days Left")
                && text.contains("C1") && text.contains("100 Days Left") && !text.contains("B3") && !text.contains("B4"));
        // The company filter keeps both biscuit batches and drops C1.
        text = reportOf(model, view, "company_wise", "company_name", "Acme");
        assertTrue(text, text.contains("B1") && text.contains("B2") && !text.contains("C1"));
        // The supplier filter keeps only the cheese batch.
        text = reportOf(model, view, "supplier_wise", "supplier_name", "Milkman");
        assertTrue(text, text.contains("C1") && !text.contains("B1"));
    }
}
