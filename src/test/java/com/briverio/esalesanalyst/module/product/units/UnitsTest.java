/*
 * Tests the units screen through its buttons and form: units are added, renamed and deleted with
 * remarks, and the list follows tbl_uom. The list starts with PCS and Pack, already present in the
 * test model, so new units come after them. An empty name, a name in use and a unit that a product
 * refers to are each refused with an error alert, and the three rows stay as they were.
 */
package com.briverio.esalesanalyst.module.product.units;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.click;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.rows;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;

import java.util.Arrays;

import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class UnitsTest {

    /**
     * Types a unit name in the open form and presses save; the form stays open, so Box and Dozen
     * both follow one Add.
     */
    private static void save(Model model, StackPane view, String name) throws Exception {
        fx(() -> input(model, view, "a_name").setText(name));
        press(model, view, "save");
    }

    @Test
    public void unitsAreAddedListedEditedAndDeletedUnlessAProductUsesThem() throws Exception {
        Model model = model();
        UnitsDetails detail = fx(() -> new UnitsDetails(model));
        StackPane view = detail.getView();
        click(detail, "btnAdd");
        save(model, view, "Box");
        save(model, view, "Dozen");
        TableView<UnitsModel> table = field(detail, "tblUnit");
        assertEquals(Arrays.asList("PCS", "Pack", "Box", "Dozen"), table.getItems().stream().map(UnitsModel::getClmCategory).collect(java.util.stream.Collectors.toList()));

        // Index 3 is Dozen, which is renamed Carton and then deleted with remarks, leaving PCS,
        // Pack and Box.
        fx(() -> table.getSelectionModel().select(3));
        click(detail, "btnEdit");
        save(model, view, "Carton");
        fx(() -> table.getSelectionModel().select(3));
        click(detail, "btnDelete");
        fx(() -> input(model, view, "a_remarks").setText("unused"));
        press(model, view, "save");
        assertEquals(Arrays.asList(Arrays.asList("PCS"), Arrays.asList("Pack"), Arrays.asList("Box")), rows(model, "SELECT category_name FROM tbl_uom ORDER BY id"));
        assertEquals(3, table.getItems().size());

        // ALERTS is cleared so that the count below holds only the three refusals.
        ALERTS.clear();
        click(detail, "btnAdd");
        save(model, view, "");
        save(model, view, "Box");
        // Biscuit refers to Box, so deleting Box, at index 2, is refused.
        execute(model, "INSERT INTO tbl_product(p_name, barcode, uom) SELECT 'Biscuit', 'B1', id FROM tbl_uom WHERE category_name = 'Box'");
        fx(() -> table.getSelectionModel().select(2));
        click(detail, "btnDelete");
        assertEquals(ALERTS.toString(), 3, ALERTS.size());
        assertTrue(ALERTS.toString(), ALERTS.stream().allMatch(alert -> alert.startsWith("error|")));
        assertEquals(3, rows(model, "SELECT null FROM tbl_uom").size());
    }
}
