/*
 * Drives the supplier product assignment list and its insert form through their JavaFX controls,
 * then checks the tbl_supplier_product rows they write and what the list, its count label and its
 * report show. Each test starts from the PurchaseFixture shop with one purchase of Alpha Soap from
 * supplier 1. It opens the list in the program's window and selects its first supplier. assignForm
 * then lays an insert form for supplier 1 over the list and waits for its products to load, and
 * assigned reads back the saved pairs ordered by product.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static com.briverio.esalesanalyst.module.purchase.PurchaseFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.product.assign_supplier.insert.AssignProductInsert;
import com.briverio.esalesanalyst.module.product.assign_supplier.insert.AssignProductInsertModel;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;
import com.jfoenix.controls.JFXButton;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.Before;
import org.junit.Test;

public class ProductAssignDetailTest {

    private Model model;
    private ProductAssignDetail screen;
    private TableView<ProductAssignModel> suppliers;

    /** Alpha Soap was bought from Supply Co (purchase 1). */
    @Before
    public void openList() throws Exception {
        model = PurchaseFixture.shop();
        // Purchase 1 on today's date: supplier 1 buys 10 of product 1 (Alpha Soap) in batch A-01
        // at 50, paying the full 500. This purchase is what the auto select picks up later.
        PurchaseFixture.purchase(model, 1, LocalDate.now(), 1, 1, "A-01", 10, 50, 500);
        screen = PurchaseFixture.open(model, () -> new ProductAssignDetail(model), ProductAssignDetail::getView);
        suppliers = field(screen, "tblSupplier");
        // The list loads in a task, so the test waits until both fixture suppliers are shown
        // before selecting one.
        await(() -> suppliers.getItems().size() == 2);
        fx(() -> suppliers.getSelectionModel().select(0));
    }

    /** The assign form for supplier 1, as the list's Edit button opens it over the list. */
    private AssignProductInsert assignForm() throws Exception {
        JFXButton refresh = field(screen, "btnRefresh");
        AssignProductInsert form = fx(() -> {
            AssignProductInsert insert = new AssignProductInsert(model);
            // The form's view goes on top of the list's own StackPane, and its root and the
            // model's refresh button are set to the list's, as the list's Edit button would set
            // them.
            screen.getView().getChildren().add(insert.getView());
            insert.supplierId = 1;
            insert.root = screen.getView();
            model.setBtnRefresh(refresh);
            return insert;
        });
        TableView<AssignProductInsertModel> products = field(form, "tblProduct");
        // Both products of the shop are offered, checked or not; waiting for two rows makes sure
        // the load has finished before any box is touched.
        await(() -> products.getItems().size() == 2);
        return form;
    }

    private List<List<Object>> assigned() throws Exception {
        // Values come back as strings, so the assertions compare with "1" and not with numbers.
        return rows(model, "SELECT supplier_id, product_id FROM tbl_supplier_product ORDER BY product_id");
    }

    @Test
    public void assignsTheProductsBoughtFromASupplierAndListsAndReportsThem() throws Exception {
        AssignProductInsert form = assignForm();
        TableView<AssignProductInsertModel> products = field(form, "tblProduct");
        click(form, "btnAutoSelectProducts");
        // Auto select checks only Alpha Soap, the one product with a purchase from supplier 1;
        // Beta Oil, never bought, stays unchecked.
        assertEquals(List.of(true, false), fx(() -> List.of(products.getItems().get(0).getChkSelectAll().isSelected(),
                products.getItems().get(1).getChkSelectAll().isSelected())));
        click(form, "btnSave");

        assertEquals(List.of(List.of("1", "1")), assigned());
        TableView<ProductAssignModel> listed = field(screen, "tblProduct");
        Label count = field(screen, "lblNumberOfProduct");
        assertEquals("1", fx(() -> count.getText()));
        assertEquals(1, fx(() -> listed.getItems().size()), 0);

        click(screen, "btnReport");
        // shownReport strips all white space, hence the run-together names in the check below.
        String report = PurchaseFixture.shownReport();
        assertTrue(report, report.contains("SupplyCo") && report.contains("AlphaSoap") && !report.contains("BetaOil"));
    }

    @Test
    public void savingAgainKeepsOnlyTheCheckedProductsAndNeedsOne() throws Exception {
        AssignProductInsert form = assignForm();
        TableView<AssignProductInsertModel> products = field(form, "tblProduct");
        fx(() -> products.getItems().forEach(row -> row.getChkSelectAll().setSelected(true)));
        click(form, "btnSave");
        assertEquals(List.of(List.of("1", "1"), List.of("1", "2")), assigned());

        AssignProductInsert again = assignForm();
        TableView<AssignProductInsertModel> reopened = field(again, "tblProduct");
        fx(() -> reopened.getItems().forEach(row -> row.getChkSelectAll().setSelected(false)));
        ALERTS.clear();
        // With every box cleared, the save is refused with an alert whose message part follows the
        // alert type and the bar.
        click(again, "btnSave");
        assertTrue(ALERTS.toString(), ALERTS.get(0).endsWith("|Select at least one product to save form."));

        fx(() -> reopened.getItems().get(1).getChkSelectAll().setSelected(true));
        click(again, "btnSave");
        // Saving again replaces the supplier's earlier pairs: product 1, now unchecked, is gone
        // and only (1, 2) remains.
        assertEquals(List.of(List.of("1", "2")), assigned());
    }
}
