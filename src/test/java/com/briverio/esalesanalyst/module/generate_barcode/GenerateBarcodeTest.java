/*
 * Checks the barcode label screen. Products are added by name with a label count, listed with
 * barcode and sale price, and printed as one PDF of labels carrying the shop name from
 * tbl_expire_project. Bad input prints nothing. PRINTED collects the produced PDFs and ALERTS the
 * alert texts, and the tests read both by index.
 */
package com.briverio.esalesanalyst.module.generate_barcode;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.PRINTED;
import static com.briverio.esalesanalyst.module.product.InventoryKit.click;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.pdfText;
import static com.briverio.esalesanalyst.module.product.InventoryKit.biscuit;
import static com.briverio.esalesanalyst.module.product.InventoryKit.cheese;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

public class GenerateBarcodeTest {

    /**
     * Types the product name and label count, then presses Add; the outcome is left for the caller
     * to check.
     */
    private static void add(GenerateBarcode screen, String product, String labels) throws Exception {
        TextInputControl name = field(screen, "txtProductName");
        TextInputControl count = field(screen, "txtNoOfLabel");
        fx(() -> {
            name.setText(product);
            count.setText(labels);
        });
        click(screen, "btnAdd");
    }

    @Test
    public void labelsOfTheChosenProductsArePrintedWithShopNameBarcodeAndSalePrice() throws Exception {
        Model model = model();
        biscuit(model);
        cheese(model, 8);
        // The shop name printed on each label comes from this row.
        execute(model, "INSERT INTO tbl_expire_project(id, business_name_and_id, business_name) VALUES (1, '1', 'Test Shop')");
        GenerateBarcode screen = fx(() -> new GenerateBarcode(model));
        add(screen, "Biscuit", "2");
        add(screen, "Cheese", "1");
        TableView<GenerateBarcodeModel> table = field(screen, "tblGenerateBarcode");
        // Biscuit sells for 15, while the cheese row shows 0.
        assertEquals(Arrays.asList("BSC1 15", "CHS1 0"), table.getItems().stream()
                .map(row -> row.getBarcode() + " " + row.getSalePrice().getText()).collect(Collectors.toList()));

        click(screen, "btnGenerateBarcode");
        assertEquals(1, PRINTED.size());
        String text = pdfText(PRINTED.get(0));
        // 2 Biscuit labels + 1 Cheese label = 3 labels, so the shop name appears 3 times and
        // Biscuit twice. split with -1 keeps trailing empty pieces, so occurrences equal pieces
        // minus one.
        assertEquals(text, 3, text.split("Test Shop", -1).length - 1);
        assertEquals(text, 2, text.split("Biscuit", -1).length - 1);
        assertTrue(text, text.contains("BSC1") && text.contains("Rs. 15") && text.contains("Cheese") && text.contains("CHS1"));
        try (PDDocument labels = Loader.loadPDF(PRINTED.get(0))) {
            // 2 inches wide, one inch a label and the gaps between them.
            assertEquals(144f, labels.getPage(0).getMediaBox().getWidth(), 0.01f);
            // 144 pt is 2 in at 72 pt per inch; the height is 3.17748 in, about 228.78 pt.
            assertEquals((3 + 0.08874f * 2) * 72f, labels.getPage(0).getMediaBox().getHeight(), 0.01f);
        }

        click(screen, "btnPreviewBarcode");
        // Preview renders the labels as a report whose text is read back.
        String preview = report();
        assertTrue(preview, preview.contains("Biscuit") && preview.contains("Rs. 15"));
    }

    @Test
    public void emptyFieldsNoRowsOrMoreThan184LabelsPrintNothing() throws Exception {
        Model model = model();
        biscuit(model);
        GenerateBarcode screen = fx(() -> new GenerateBarcode(model));
        // The first Generate, on an empty table, raises ALERTS index 0, so the empty label count's
        // alert lands at index 1.
        click(screen, "btnGenerateBarcode");
        add(screen, "Biscuit", "");
        // 185 is one over the 184-label limit named in the third alert.
        add(screen, "Biscuit", "185");
        click(screen, "btnGenerateBarcode");
        assertEquals(ALERTS.toString(), 3, ALERTS.size());
        assertTrue(ALERTS.get(1), ALERTS.get(1).contains("No of Label"));
        assertTrue(ALERTS.get(2), ALERTS.get(2).contains("184"));
        // None of the four actions produced a PDF.
        assertEquals(0, PRINTED.size());
    }
}
