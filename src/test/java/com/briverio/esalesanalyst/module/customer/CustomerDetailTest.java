/*
 * Drives the customer screen's add, edit and delete forms on a fresh database per test and checks
 * the tbl_customer and tbl_customer_ledger rows they write. It covers the sign of a payable
 * opening balance, that edit rewrites the single opening row, and name, email and duplicate
 * checks. It also covers refusal to delete a customer with further ledger rows, and the remarks
 * and confirmation a delete needs. The last tests check the report viewer text and that a moved
 * column keeps its place on later opens.
 */
package com.briverio.esalesanalyst.module.customer;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.detail.CustomerDetail;
import com.briverio.esalesanalyst.module.customer.detail.CustomerModel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerDetailTest {

    private Model model;
    private CustomerDetail detail;

    @Before
    public void open() throws Exception {
        model = model();
        detail = fx(() -> new CustomerDetail(model));
    }

    /**
     * Sets the four inputs on the JavaFX thread and presses Save, leaving the form open for
     * further saves.
     */
    private void fill(Node form, String name, String opening, String criteria, String creditLimit) throws Exception {
        fx(() -> {
            text(form, "Customer Name *").setText(name);
            text(form, "Opening Balance *").setText(opening);
            combo(form, "Select Criteria *").setValue(criteria);
            text(form, "Credit Limit").setText(creditLimit);
        });
        press(form, "Save");
    }

    /**
     * Customer names in the table's current order.
     */
    private List<String> listed() throws Exception {
        TableView<CustomerModel> table = field(detail, "tblCustomer");
        return fx(() -> table.getItems().stream().map(CustomerModel::getName).toList());
    }

    @Test
    public void addedCustomerIsListedWithCreditLimitAndOpeningBalanceInTheLedger() throws Exception {
        click(detail, "btnAdd");
        fill(form(detail), "Ali Traders", "1500", "Receivable", "20000");

        List<List<Object>> customer = rows(model, "SELECT id, credit_limit FROM tbl_customer WHERE name = 'Ali Traders'");
        assertEquals(1, customer.size());
        assertEquals(20000.0, ((Number) customer.get(0).get(1)).doubleValue(), 0.001);
        // The opening balance is saved as the customer's only ledger row.
        List<List<Object>> ledger = rows(model, "SELECT id, description, amount, ids FROM tbl_customer_ledger WHERE customer_id = ?", customer.get(0).get(0));
        assertEquals(1, ledger.size());
        assertEquals("Opening Balance (Receivable)", ledger.get(0).get(1));
        assertEquals(1500.0, ((Number) ledger.get(0).get(2)).doubleValue(), 0.001);
        // The opening row's ids is its own id as text, so id 5 gives "5".
        assertEquals(String.valueOf(ledger.get(0).get(0)), ledger.get(0).get(3));
        assertEquals(Arrays.asList("Ali Traders"), listed());
    }

    @Test
    public void payableOpeningBalanceIsStoredNegativeAndEditCanTurnItReceivable() throws Exception {
        click(detail, "btnAdd");
        fill(form(detail), "Bilal", "500", "Payable", "");
        Object id = rows(model, "SELECT id FROM tbl_customer WHERE name = 'Bilal'").get(0).get(0);
        // A Payable opening of 500 is stored as -500.
        assertEquals(-500.0, number(model, "SELECT amount FROM tbl_customer_ledger WHERE customer_id = ?", id), 0.001);

        TableView<CustomerModel> table = field(detail, "tblCustomer");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnEdit");
        Node edit = form(detail);
        // The edit form shows the absolute value, 500, and recovers "Payable" from the negative
        // sign.
        assertEquals(500.0, Double.parseDouble(fx(() -> text(edit, "Opening Balance *").getText())), 0.001);
        assertEquals("Payable", fx(() -> combo(edit, "Select Criteria *").getValue()));
        fill(edit, "Bilal Sons", "800", "Receivable", "1000");

        // The edit rewrites the same row to +800 Receivable instead of adding a row, leaving one
        // ledger row in all.
        assertEquals(800.0, number(model, "SELECT amount FROM tbl_customer_ledger WHERE customer_id = ?", id), 0.001);
        assertEquals(1, rows(model, "SELECT * FROM tbl_customer_ledger").size());
        assertEquals(Arrays.asList("Bilal Sons"), listed());
    }

    @Test
    public void missingNameBadEmailAndDuplicateNameSaveNothing() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        // An empty name is refused first, with an error alert that names the field.
        fill(form, "", "0", "Receivable", "");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|") && ALERTS.get(0).contains("Customer Name"));

        // A bad email is refused even with a valid name, and still no customer is stored.
        fx(() -> text(form, "Email").setText("not-an-email"));
        fill(form, "Chand", "0", "Receivable", "");
        assertTrue(ALERTS.toString(), ALERTS.get(1).contains("Invalid email format"));
        assertEquals(0, rows(model, "SELECT * FROM tbl_customer").size());

        fx(() -> text(form, "Email").setText(""));
        // The first save stores Chand; the second, with the same name, is refused with the
        // duplicate message, leaving one row.
        fill(form, "Chand", "0", "Receivable", "");
        fill(form, "Chand", "0", "Receivable", "");
        assertEquals(1, rows(model, "SELECT * FROM tbl_customer").size());
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("This customer already exists."));
    }

    @Test
    public void deleteNeedsRemarksAndKeepsACustomerWithReceipts() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        fill(form, "Dawood", "100", "Receivable", "");
        fill(form, "Ehsan", "100", "Receivable", "");
        Object ehsan = rows(model, "SELECT id FROM tbl_customer WHERE name = 'Ehsan'").get(0).get(0);
        // Gives Ehsan a ledger row beyond the opening balance, written directly and with ids left
        // null.
        try (java.sql.Connection con = model.getHikariPool().getConnection()) {
            // The customer id is an Integer from the query, so it is concatenated in as a number.
            con.createStatement().executeUpdate("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES ("
                    + ehsan + ", '2024-01-02', 'Adjustment (Cash)', -50)");
        }
        TableView<CustomerModel> table = field(detail, "tblCustomer");
        // Refresh makes the screen reload the list after the direct insert.
        click(detail, "btnRefresh");

        // Rows are selected by name, since the test does not rely on the table's order.
        int ehsanRow = listed().indexOf("Ehsan");
        fx(() -> table.getSelectionModel().select(ehsanRow));
        click(detail, "btnDelete");
        // Ehsan has a ledger row besides the opening one, so the delete is refused with an alert
        // and no remarks form is expected.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Customer cannot be deleted"));

        int dawoodRow = listed().indexOf("Dawood");
        fx(() -> table.getSelectionModel().select(dawoodRow));
        click(detail, "btnDelete");
        Node remarks = form(detail);
        // Saving with empty remarks is refused with an alert.
        press(remarks, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Must enter remarks"));
        fx(() -> text(remarks, "Remarks *").setText("Closed shop"));
        // This Save shows a JavaFX confirmation dialog rather than going through the recording
        // alert service, so it has to be answered.
        pressAndConfirm(remarks, "Save");

        assertEquals(Arrays.asList("Ehsan"), listed());
        // Dawood's opening row is deleted with him, and only Ehsan's rows remain.
        assertEquals(0, rows(model, "SELECT * FROM tbl_customer_ledger WHERE customer_id <> ?", ehsan).size());
        // The entered remarks are kept as the delete reason in tbl_delete_history.
        assertEquals("Closed shop", rows(model, "SELECT delete_reason FROM tbl_delete_history").get(0).get(0));
    }

    @Test
    public void reportListsTheCustomers() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        // The phone is set before fill, which leaves that field untouched.
        fx(() -> text(form, "Phone No").setText("0300-1234567"));
        fill(form, "Farhan", "0", "Receivable", "");
        TableView<CustomerModel> table = field(detail, "tblCustomer");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Farhan") && report.contains("0300-1234567"));
    }

    @Test
    public void columnMovedToTheEndAndWidenedStaysThereOnEachNextOpen() throws Exception {
        TableView<CustomerModel> table = field(detail, "tblCustomer");
        // Moves the first column to the end and widens it by 40 on the JavaFX thread, then
        // captures the resulting header order.
        List<String> moved = fx(() -> {
            TableColumn<CustomerModel, ?> first = table.getColumns().remove(0);
            table.getColumns().add(first);
            first.setPrefWidth(first.getPrefWidth() + 40);
            return table.getColumns().stream().map(TableColumn::getText).toList();
        });
        // Two new screens on the same model must both show the moved order; only the header order
        // is compared.
        for (int open = 0; open < 2; open++) {
            TableView<CustomerModel> reopened = field(fx(() -> new CustomerDetail(model)), "tblCustomer");
            assertEquals(moved, fx(() -> reopened.getColumns().stream().map(TableColumn::getText).toList()));
        }
    }
}
