/*
 * Drives the revenue category screen and the revenue screen through their buttons and forms, then
 * checks their tables, the recorded alerts and the rows written to the database. A new category
 * screen is built before each test, and the revenue tests first add a category through it, which
 * the revenue form then picks by name. Cash revenue is expected in the cash register under "RC" +
 * revenue id and bank revenue in the bank statement under "RB" + id, and a category in use must
 * not be deletable.
 */
package com.briverio.esalesanalyst.module.revenue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.revenue.category.RevenueCategoryDetail;
import com.briverio.esalesanalyst.module.revenue.category.RevenueCategoryModel;
import com.briverio.esalesanalyst.module.revenue.detail.RevenueDetail;
import com.briverio.esalesanalyst.module.revenue.detail.RevenueModel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RevenueDetailTest {

    private Model model;
    private RevenueCategoryDetail categories;

    /**
     * Each test gets its own model from the kit and builds the category screen on the JavaFX
     * thread, where every UI step in these tests runs.
     */
    @Before
    public void open() throws Exception {
        model = model();
        categories = fx(() -> new RevenueCategoryDetail(model));
    }

    /**
     * Opens the add form from btnAdd and saves one name; adding a name that already exists ends in
     * an alert instead of a second row.
     */
    private void addCategory(String name) throws Exception {
        click(categories, "btnAdd");
        Node form = form(categories);
        fx(() -> text(form, "Name *").setText(name));
        press(form, "Save");
    }

    private List<String> categoryNames() throws Exception {
        TableView<RevenueCategoryModel> table = field(categories, "tblRevenueCategory");
        return fx(() -> table.getItems().stream().map(RevenueCategoryModel::getCategoryName).toList());
    }

    /**
     * An empty bank string leaves Bank Name untouched, as a cash revenue needs. Category and
     * method are set in one JavaFX job and the bank and amount in a later one, so whatever the
     * method choice queued on that thread runs before those fields are filled.
     */
    private void receive(Node form, String category, String method, String bank, String amount) throws Exception {
        fx(() -> {
            combo(form, "Revenue Category *").setValue(category);
            combo(form, "Payment Method").setValue(method);
        });
        fx(() -> {
            if (!bank.isEmpty()) {
                text(form, "Bank Name *").setText(bank);
            }
            text(form, "Amount *").setText(amount);
        });
        press(form, "Save");
    }

    /**
     * Renders each row as "category amount method"; the amount is a double, so 700 reads as
     * "700.0".
     */
    private List<String> listed(RevenueDetail detail) throws Exception {
        TableView<RevenueModel> table = field(detail, "tblRevenue");
        return fx(() -> table.getItems().stream().map(r -> r.getCategory() + " " + r.getAmount() + " " + r.getPaymentMethod()).toList());
    }

    @Test
    public void categoriesAreListedAddedOnceAndEditedInPlace() throws Exception {
        addCategory("Commission");
        addCategory("Commission");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("This revenue category already exists."));
        assertEquals(Arrays.asList("Commission"), categoryNames());

        TableView<RevenueCategoryModel> table = field(categories, "tblRevenueCategory");
        fx(() -> table.getSelectionModel().select(0));
        click(categories, "btnEdit");
        Node edit = form(categories);
        assertEquals("Commission", fx(() -> text(edit, "Name *").getText()));
        fx(() -> text(edit, "Name *").setText("Rent Received"));
        press(edit, "Save");
        assertEquals(Arrays.asList("Rent Received"), categoryNames());
    }

    @Test
    public void revenueGoesIntoTheCashRegisterOrTheBank() throws Exception {
        addCategory("Commission");
        int meezan = bank(model, "Meezan", "0011", 0);
        RevenueDetail detail = fx(() -> new RevenueDetail(model));
        click(detail, "btnAdd");
        Node form = form(detail);
        receive(form, "Commission", "Cash", "", "700");
        receive(form, "Commission", "Bank", "Nowhere", "50");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Bank does not exist."));
        receive(form, "Commission", "Bank", "Meezan", "250");

        // The CAST to DOUBLE lets the amounts compare equal to 700.0 and 250.0; bank_name holds
        // the bank's id as text, not its name.
        List<List<Object>> ids = rows(model, "SELECT id FROM tbl_revenue ORDER BY id");
        assertEquals(Arrays.asList(Arrays.asList("Revenue # " + ids.get(0).get(0), 700.0, 0.0)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register WHERE ids = ?", "RC" + ids.get(0).get(0)));
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(meezan), 250.0, 0.0)), rows(model,
                "SELECT bank_name, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_bank_statement WHERE ids = ?", "RB" + ids.get(1).get(0)));
        assertEquals(Arrays.asList("Commission 700.0 Cash", "Commission 250.0 Bank"), listed(detail));
    }

    @Test
    public void usedCategoryIsKeptDeletingRevenueTakesItsCashBackAndTheReportListsRevenue() throws Exception {
        addCategory("Commission");
        RevenueDetail detail = fx(() -> new RevenueDetail(model));
        click(detail, "btnAdd");
        receive(form(detail), "Commission", "Cash", "", "700");

        TableView<RevenueCategoryModel> categoryTable = field(categories, "tblRevenueCategory");
        fx(() -> categoryTable.getSelectionModel().select(0));
        click(categories, "btnDelete");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Delete the revenues of this category first."));

        TableView<RevenueModel> table = field(detail, "tblRevenue");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Commission") && report.contains("700"));

        click(detail, "btnDelete");
        Node remarks = form(detail);
        fx(() -> text(remarks, "Remarks *").setText("duplicate"));
        press(remarks, "Save");
        assertEquals(0, listed(detail).size());
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
    }
}
