/*
 * Tests the product screen: adding products through its form, the opening stock and price list
 * rows a save writes, and the switch between base and secondary units. It also covers editing,
 * searching, reporting and deleting from the product list. Category Food and sub category Snacks
 * are written straight to the database before the screen is made. addBiscuitAndJuice saves one
 * product of each kind and unit from a single Add. Form fields are reached by key through input,
 * fill, choose and press, and refusals are read from ALERTS, whose entries start with their type
 * before a bar.
 */
package com.briverio.esalesanalyst.module.product.detail;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.rows;
import static com.briverio.esalesanalyst.module.product.InventoryKit.choose;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static com.briverio.esalesanalyst.module.product.InventoryKit.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;

import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class ProductTest {

    /**
     * Takes keys and values in turn and types them all in one call on the JavaFX thread; an odd
     * count of arguments fails with an index out of bounds on the last key.
     */
    private static void fill(Model model, StackPane form, String... keysAndValues) throws Exception {
        fx(() -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                input(model, form, keysAndValues[i]).setText(keysAndValues[i + 1]);
            }
        });
    }

    private static ProductDetail productsWithCategories(Model model) throws Exception {
        // The category and sub category names the form takes must already exist; a save naming
        // Bakery is refused further down.
        execute(model, "INSERT INTO tbl_category(category_name, flat_discount_per) VALUES ('Food', 0)");
        execute(model, "INSERT INTO tbl_sub_category(name) VALUES ('Snacks')");
        return fx(() -> new ProductDetail(model));
    }

    private static void addBiscuitAndJuice(Model model, StackPane view) throws Exception {
        // One Add serves two saves: the form stays open after the first, and the second product is
        // chosen and filled on it.
        press(model, view, "add");
        // Biscuit is batch-wise and entered in the base unit, a pack of 12: 3 packs at 120 a pack,
        // with sale 180, wholesale 150 and MRP 200.
        choose(model, view, "a_product_type", "batch_wise");
        choose(model, view, "a_product_unit", "base_unit");
        fill(model, view, "a_product_name", "Biscuit", "company_name", "Acme", "a_category", "Food",
                "a_sub_category", "Snacks", "a_batch_no", "B1", "a_size", "12", "a_quantity", "3",
                "purchase_price_item", "120", "sale_item", "180", "whole_sale_item", "150", "mrp", "200");
        press(model, view, "save");
        // Juice has no batch and is entered in the secondary unit with size 6: 10 pieces at 50,
        // sale 70 and no wholesale price.
        choose(model, view, "a_product_type", "without_batch_wise");
        choose(model, view, "a_product_unit", "secondary_unit");
        fill(model, view, "a_product_name", "Juice", "company_name", "Fresh", "a_category", "Food",
                "a_sub_category", "Snacks", "a_size", "6", "a_quantity", "10",
                "purchase_price_item", "50", "sale_item", "70");
        press(model, view, "save");
    }

    @Test
    public void addedProductsPostOpeningStockAndPricesPerUnitAndAreListedEditedReportedAndDeleted() throws Exception {
        Model model = model();
        ProductDetail detail = productsWithCategories(model);
        StackPane view = detail.getView();
        // For Biscuit the expected row is qty 36 = 3 × 12, stock price 10 = 120 / 12, balance 360
        // = 36 × 10, sale 15 = 180 / 12 and wholesale 12.5 = 150 / 12. Juice, entered per piece,
        // keeps 10, 50, 500 and 70, with an empty batch and 0 wholesale.
        addBiscuitAndJuice(model, view);

        // Quantities and prices are kept per secondary unit: 3 packs of 12 at 120 a pack.
        assertEquals(Arrays.asList(
                Arrays.asList("Biscuit", 36.0, "B1", 36.0, 10.0, 360.0, 10.0, 15.0, 12.5),
                Arrays.asList("Juice", 10.0, "", 10.0, 50.0, 500.0, 50.0, 70.0, 0.0)),
                rows(model, "SELECT p.p_name, p.qty, s.batch_no, s.quantity, s.pur_price, s.balance, pl.purchase_price, pl.sales_price, pl.whole_sale_price"
                        + " FROM tbl_product p JOIN tbl_stock s ON s.product_id = p.id AND s.stock_type = 'Opening Stock'"
                        + " JOIN tbl_price_list pl ON pl.p_id = p.id JOIN tbl_category c ON c.id = p.category"
                        + " JOIN tbl_sub_category sc ON sc.id = p.sub_category WHERE c.category_name = 'Food' AND sc.name = 'Snacks' ORDER BY p.id"));
        TableView<ProductModel> table = field(detail, "tblProduct");
        assertEquals(2, table.getItems().size());

        // Row 1 is Juice. The edit renames it and sets its opening quantity to 12, which changes
        // both the product's qty and its opening stock row; the row is found again by the barcode
        // the list shows.
        fx(() -> table.getSelectionModel().select(1));
        press(model, view, "edit");
        fill(model, view, "a_product_name", "Orange Juice", "a_quantity", "12");
        press(model, view, "save");
        assertEquals(Arrays.asList(Arrays.asList("Orange Juice", 12.0, 12.0)),
                rows(model, "SELECT p.p_name, p.qty, s.quantity FROM tbl_product p JOIN tbl_stock s ON s.product_id = p.id WHERE p.barcode = ?",
                        table.getItems().get(1).getBarcode()));

        TextInputControl search = field(detail, "txtProductName");
        fx(() -> search.setText("Orange"));
        // Refresh applies the name filter, and the report of the selected row then holds Orange
        // Juice and not Biscuit.
        press(model, view, "refresh");
        assertEquals(1, table.getItems().size());
        fx(() -> table.getSelectionModel().select(0));
        press(model, view, "report");
        String text = report();
        assertTrue(text, text.contains("Orange Juice") && !text.contains("Biscuit"));

        fx(search::clear);
        press(model, view, "refresh");
        // With the filter cleared, row 0 is Biscuit. The delete removes it with its stock and
        // price list rows, and one delete history row keeps the remarks.
        fx(() -> table.getSelectionModel().select(0));
        press(model, view, "delete");
        fill(model, view, "a_remarks", "entered twice");
        press(model, view, "save");
        assertEquals(Arrays.asList(Arrays.asList("Orange Juice")), rows(model, "SELECT p_name FROM tbl_product"));
        assertEquals(1, rows(model, "SELECT null FROM tbl_stock").size());
        assertEquals(1, rows(model, "SELECT null FROM tbl_price_list").size());
        assertEquals(1, rows(model, "SELECT null FROM tbl_delete_history WHERE delete_reason = 'entered twice'").size());
        assertEquals(1, table.getItems().size());
    }

    @Test
    public void saveRefusesEmptyDuplicateOrUnknownEntriesAndStockAlreadyUsedUp() throws Exception {
        Model model = model();
        ProductDetail detail = productsWithCategories(model);
        StackPane view = detail.getView();
        addBiscuitAndJuice(model, view);
        ALERTS.clear();

        // Four refused saves follow on the still open form: an empty name and quantity, a name
        // already used, an unknown category and an unknown sale type. Each gives one alert, and no
        // product is added.
        fill(model, view, "a_product_name", "", "a_quantity", "");
        press(model, view, "save");
        fill(model, view, "a_product_name", "Juice", "a_quantity", "1");
        press(model, view, "save");
        fill(model, view, "a_product_name", "Cake", "a_category", "Bakery");
        press(model, view, "save");
        fill(model, view, "a_category", "Food", "sale_type", "Any Goods");
        press(model, view, "save");
        assertEquals(4, ALERTS.size());
        assertTrue(ALERTS.get(0), ALERTS.get(0).startsWith("error|") && ALERTS.get(0).contains("Product Name") && ALERTS.get(0).contains("Quantity"));
        assertTrue(ALERTS.get(1), ALERTS.get(1).contains("already"));
        assertTrue(ALERTS.get(2), ALERTS.get(2).startsWith("error|"));
        assertTrue(ALERTS.get(3), ALERTS.get(3).startsWith("error|"));
        assertEquals(2, rows(model, "SELECT null FROM tbl_product").size());

        // 10 opening pieces of which 6 went out: the opening may drop by 4 at most, and a product
        // with stock moved is not deleted.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, '', -6, 50, 'Stock Out', id, -300 FROM tbl_product WHERE p_name = 'Juice'");
        TableView<ProductModel> table = field(detail, "tblProduct");
        fx(() -> table.getSelectionModel().select(1));
        press(model, view, "edit");
        ALERTS.clear();
        // Lowering the opening from 10 to 5 would drop it by 5, more than the 4 not yet moved out.
        // The save is refused with that count, the row keeps 10 and the field is set back to 10.
        fill(model, view, "a_quantity", "5");
        press(model, view, "save");
        assertEquals(10.0, rows(model, "SELECT s.quantity FROM tbl_stock s JOIN tbl_product p ON p.id = s.product_id"
                + " WHERE p.p_name = 'Juice' AND stock_type = 'Opening Stock'").get(0).get(0));
        assertEquals("10", input(model, view, "a_quantity").getText());
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 4 quantity available"));
        // 6 drops the opening by exactly 4 and is saved: the opening row holds 6, and the
        // product's qty becomes 0, the 6 opening pieces less the 6 that went out.
        fill(model, view, "a_quantity", "6");
        press(model, view, "save");
        assertEquals(Arrays.asList(Arrays.asList(6.0, 0.0)), rows(model, "SELECT s.quantity, p.qty FROM tbl_stock s JOIN tbl_product p ON p.id = s.product_id"
                + " WHERE p.p_name = 'Juice' AND stock_type = 'Opening Stock'"));

        // Juice is still selected; because its stock has moved, the delete ends in an error and
        // both products remain.
        press(model, view, "delete");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).startsWith("error|"));
        assertEquals(2, rows(model, "SELECT null FROM tbl_product").size());
    }

    @Test
    public void newProductUnitSwitchConvertsByTheFormSizeAndResetClearsTheForm() throws Exception {
        Model model = model();
        StackPane view = productsWithCategories(model).getView();
        press(model, view, "add");
        choose(model, view, "a_product_unit", "base_unit");
        // The form is in the base unit with size 12, so this is 2 packs at 120 a pack.
        fill(model, view, "a_product_name", "Biscuit", "a_size", "12", "a_quantity", "2", "purchase_price_item", "120");
        // Switching to the secondary unit multiplies the quantity by the size and divides the
        // price by it: 2 × 12 = 24 and 120 / 12 = 10. Switching back restores 2 and 120.
        choose(model, view, "a_product_unit", "secondary_unit");
        assertEquals(Arrays.asList(24.0, 10.0), fx(() -> Arrays.asList(Double.valueOf(input(model, view, "a_quantity").getText()),
                Double.valueOf(input(model, view, "purchase_price_item").getText()))));
        choose(model, view, "a_product_unit", "base_unit");
        assertEquals(Arrays.asList(2.0, 120.0), fx(() -> Arrays.asList(Double.valueOf(input(model, view, "a_quantity").getText()),
                Double.valueOf(input(model, view, "purchase_price_item").getText()))));

        // Reset's own action, past its "unsaved changes" question
        ButtonBase reset = (ButtonBase) view.lookupAll("*").stream()
                .filter(n -> n instanceof ButtonBase && "Reset".equals(((ButtonBase) n).getText())).reduce((a, b) -> b).get();
        // The last Reset button found in the view is used, since reduce keeps the last match, and
        // its handler is called directly on the JavaFX thread.
        fx(() -> reset.getOnAction().handle(new ActionEvent()));
        // After the reset, the name and purchase price are empty and the quantity shows 0.
        assertEquals(Arrays.asList("", "0", ""), fx(() -> Arrays.asList(input(model, view, "a_product_name").getText(),
                input(model, view, "a_quantity").getText(), input(model, view, "purchase_price_item").getText())));
    }
}
