/*
 * Exercises the category screen, which keeps categories and sub categories in two lists, through
 * its buttons and form fields, and checks the rows in tbl_category and tbl_sub_category. The Add
 * and Edit buttons open a form over the screen's StackPane. The save helper fills that form's name
 * field and presses save. The form stays open, so several saves follow one Add. Deletes go through
 * a remarks form, and refusals are read from ALERTS, whose entries start with their type before a
 * bar.
 */
package com.briverio.esalesanalyst.module.product.category;

import static com.briverio.esalesanalyst.module.product.InventoryKit.ALERTS;
import static com.briverio.esalesanalyst.module.product.InventoryKit.click;
import static com.briverio.esalesanalyst.module.product.InventoryKit.field;
import static com.briverio.esalesanalyst.module.product.InventoryKit.fx;
import static com.briverio.esalesanalyst.module.product.InventoryKit.model;
import static com.briverio.esalesanalyst.module.product.InventoryKit.rows;
import static com.briverio.esalesanalyst.module.product.InventoryKit.execute;
import static com.briverio.esalesanalyst.module.product.InventoryKit.input;
import static com.briverio.esalesanalyst.module.product.InventoryKit.press;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.product.category.sub.SubCategoryModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class CategoryTest {

    /**
     * Names one form entry and saves it; input finds the field by its key in the form laid over
     * the view.
     */
    private static void save(Model model, StackPane view, String name) throws Exception {
        fx(() -> input(model, view, "a_name").setText(name));
        press(model, view, "save");
    }

    @Test
    public void categoriesAndSubCategoriesAreAddedListedEditedSearchedAndDeleted() throws Exception {
        Model model = model();
        CategoryDetail detail = fx(() -> new CategoryDetail(model));
        StackPane view = detail.getView();
        click(detail, "btnAdd");
        // The discount is typed once, before Food is saved; Drinks is stored with 0.0, so the
        // value does not carry over to the next save.
        fx(() -> input(model, view, "flat_discount_in_per").setText("5"));
        save(model, view, "Food");
        save(model, view, "Drinks");
        // Sub category Snacks is saved through the same kind of form, using the same name key.
        click(detail, "btnAddSubCategory");
        save(model, view, "Snacks");
        assertEquals(Arrays.asList(Arrays.asList("Food", 5.0), Arrays.asList("Drinks", 0.0)),
                rows(model, "SELECT category_name, flat_discount_per FROM tbl_category ORDER BY id"));
        TableView<CategoryModel> categories = field(detail, "tblCategory");
        TableView<SubCategoryModel> subCategories = field(detail, "tblSubCategory");
        assertEquals(2, categories.getItems().size());
        assertEquals("Snacks", subCategories.getItems().get(0).getSubCategory());

        // Row 1 is Drinks, the second category added, which the edit turns into Cold Drinks.
        fx(() -> categories.getSelectionModel().select(1));
        click(detail, "btnEdit");
        save(model, view, "Cold Drinks");
        fx(() -> subCategories.getSelectionModel().select(0));
        click(detail, "btnEditSubCategory");
        save(model, view, "Chips");
        assertEquals(Arrays.asList(Arrays.asList("Food"), Arrays.asList("Cold Drinks")), rows(model, "SELECT category_name FROM tbl_category ORDER BY id"));
        assertEquals(Arrays.asList(Arrays.asList("Chips")), rows(model, "SELECT name FROM tbl_sub_category"));

        TextInputControl search = field(detail, "txtCategory");
        fx(() -> search.setText("Cold"));
        // The search text filters the list on refresh, leaving Cold Drinks as the only row.
        click(detail, "btnRefreshCategory");
        assertEquals(1, categories.getItems().size());
        fx(() -> categories.getSelectionModel().select(0));
        click(detail, "btnDelete");
        fx(() -> input(model, view, "a_remarks").setText("not sold"));
        press(model, view, "save");
        // Deleting through the remarks form removes Cold Drinks, and the list, still filtered by
        // "Cold", is left empty.
        assertEquals(Arrays.asList(Arrays.asList("Food")), rows(model, "SELECT category_name FROM tbl_category"));
        assertEquals(0, categories.getItems().size());
    }

    @Test
    public void emptyOrTakenNamesAndCategoriesInUseAreRefused() throws Exception {
        Model model = model();
        CategoryDetail detail = fx(() -> new CategoryDetail(model));
        StackPane view = detail.getView();
        click(detail, "btnAdd");
        save(model, view, "Food");
        // The first of the three alerts comes from the save of Food. An empty name then gives an
        // error naming the Name field, and a second Food gives an error; neither of these is
        // saved.
        save(model, view, "");
        save(model, view, "Food");
        assertEquals(ALERTS.toString(), 3, ALERTS.size());
        assertTrue(ALERTS.get(1), ALERTS.get(1).startsWith("error|") && ALERTS.get(1).contains("Name"));
        assertTrue(ALERTS.get(2), ALERTS.get(2).startsWith("error|"));
        assertEquals(1, rows(model, "SELECT null FROM tbl_category").size());

        execute(model, "INSERT INTO tbl_sub_category(name) VALUES ('Snacks')");
        // The cross join of one category and one sub category yields one product that uses both,
        // so neither of them may be deleted.
        execute(model, "INSERT INTO tbl_product(p_name, barcode, category, sub_category, uom) SELECT 'Biscuit', 'B1', c.id, s.id, 1 FROM tbl_category c, tbl_sub_category s");
        click(detail, "btnRefreshCategory");
        click(detail, "btnRefreshSubCategory");
        TableView<CategoryModel> categories = field(detail, "tblCategory");
        TableView<SubCategoryModel> subCategories = field(detail, "tblSubCategory");
        fx(() -> categories.getSelectionModel().select(0));
        fx(() -> subCategories.getSelectionModel().select(0));
        // These deletes end in errors without a remarks form being filled, so alerts 3 and 4 are
        // both errors and both rows stay.
        click(detail, "btnDelete");
        click(detail, "btnDeleteSubCategory");
        assertTrue(ALERTS.toString(), ALERTS.get(3).startsWith("error|") && ALERTS.get(4).startsWith("error|"));
        assertEquals(1, rows(model, "SELECT null FROM tbl_category").size());
        assertEquals(1, rows(model, "SELECT null FROM tbl_sub_category").size());
    }

    @Test
    public void aCategorySavedAfterOneWithAnImageHasNoImageOfItsOwn() throws Exception {
        Model model = model();
        CategoryDetail detail = fx(() -> new CategoryDetail(model));
        StackPane view = detail.getView();
        // As the Add button lays the form over the list.
        CategoryInsert form = fx(() -> {
            CategoryInsert insert = new CategoryInsert(model);
            view.getChildren().add(insert.getView());
            insert.root = view;
            insert.pane = field(detail, "pane");
            model.setBtnRefresh(field(detail, "btnRefreshCategory"));
            return insert;
        });
        // A temporary .png file of four bytes, so that the stored image can be checked by its
        // length of 4.
        File picture = Files.createTempFile("category", ".png").toFile();
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The picture the form's image chooser would hand back.
        fx(() -> setField(form, "inputFile", picture));
        // Food is saved with the chosen file, and Drinks right after it with no new choice.
        // OCTET_LENGTH gives 4 for Food and null for Drinks, so the file is not kept for the next
        // save.
        save(model, view, "Food");
        save(model, view, "Drinks");
        assertEquals(Arrays.asList(Arrays.asList("Food", 4L), Arrays.asList("Drinks", null)),
                rows(model, "SELECT category_name, OCTET_LENGTH(image) FROM tbl_category ORDER BY id"));
    }
}
